package BelraNia;

import java.util.ArrayList;
import java.util.Collections;
import java.util.Comparator;
import java.util.Hashtable;
import java.util.List;

/**
 * The collection that is accessible using column names
 *
 * @param <T> type of the generic collection
 */
public abstract class ColumnCollection<T> implements Comparator<T>
{
	/**
	 * Any match filter for filterBy
	 */
	public static final int OP_ALL = 0;
	
	/**
	 * Equality filter for filterBy
	 */
	public static final int OP_EQUALS = 1;
	
	/**
	 * Contains filter for filterBy
	 */
	public static final int OP_CONTAINS = 2;
	
	/**
	 * Starts with filter for filterBy
	 */
	public static final int OP_STARTS_WITH = 3;
	
	/**
	 * Ends with filter for filterBy
	 */
	public static final int OP_ENDS_WITH = 4;
	
	/**
	 * Like filter for filterBy
	 */
	public static final int OP_LIKE = 5;
	
	/**
	 * Error codes for out-of-range index and missing key.
	 */
	public static final int ERR_INDEX_OUT_OF_RANGE = 1001;
	public static final int ERR_KEY_NOT_FOUND = 1002;
	
	/**
	 * Collection of items
	 */
	protected List<T> items = new ArrayList<T>();
	
	/**
	 * Dictionary for access by name
	 */
	private Hashtable<String,Integer> nameIndex;
	
	/**
	 * Copies the array elements in order; a null array throws NullPointerException.
	 */
	protected ColumnCollection(T[] items)
	{
		for(T t : items)
    this.items.add(t);
	}
	
	protected ColumnCollection(T items)
	  {
	    this.items.add(items);
	  }
	
	/**
	 * Gets size of the collection
	 * @return size of the collection
	 */
	public int size() 
	{
		return items.size();
	}
	
	/**
	 * Sorts the collection by compare method
	 */
	public void sort() throws JsonException 
	{
		Collections.sort(items, this);
		invalidateIndex();
	}
	
 
 /**
  * Keeps only the items that pass every restriction (logical AND); a null or empty list keeps all
  * items.
  */
 public void filter(List<RestrictionFilter> restrictions) 
 {
	    if (restrictions != null && restrictions.size() > 0) 
	    
	    {
	      List<T> accepted = (new ArrayList<T>());
	      
	      for (T x : items) 
	      {
	        boolean match = true;

	        for (RestrictionFilter f : restrictions) 
	        {
	          if (!matches(x, f.matchType, f.value, f.column)) 
	          {
	            match = false;
	            break;
	          }
	        }
	        if (match) 
	        {
	          accepted.add(x);
	        }
	      }
	      // The list is only swapped when something was removed, so the name index stays valid
	      // when every item passes.
	      if (accepted.size() != items.size()) 
	      {
	        items = accepted;
	        invalidateIndex();
	      }
	    }
	  }
	
 public void filterBy(int operation, String value) 
 {
	    filterBy(operation, value, null);
	  }
	  
 public void filterBy(int op, String value, String column) 
 {
	    // A null value is matched as the empty string.
	    if (value == null) {
	      value = "";
	    }
	    List<T> accepted = (new ArrayList<T>());
	    
	    for (T x : items) 
	    {
	      if (matches(x, op, value, column)) 
	      {
	        accepted.add(x);
	      }
	    }
	    if (accepted.size() != items.size()) 
	    {
	      items = accepted;
	      invalidateIndex();
	    }
	  }
	  
	/**
	 * Compares two collection items by values
	 * @param o1 the first object to be compared
	 * @param o2 the second object to be compared
	 * @return a negative integer, zero, or a positive integer as the first
	 *         argument is less than, equal to, or greater than the second
	 */
	@Override
  public abstract int compare(T o1, T o2);

	/**
	 * Appends whole collection to the end of the collection
	 * @param source source collection to take elements from
	 */
	public void addAll(ColumnCollection<T> source) throws JsonException 
	{
		addByName(source, null);
	}
	
	/**
	 * Appends whole or only required by name column to the collection
	 * @param source source collection to take elements from
	 * @param specificColumn  - column name if you want to put here only specific column, may be null to transfer all
	 */
	public void addByName(ColumnCollection<T> source, String specificColumn) throws JsonException 
{
  
		if(specificColumn != null)
  {
  

			if(source.containsName(specificColumn))
			{
        
    items.add(source.getByName(specificColumn));
    // The name index is dropped because positions may change; it is rebuilt lazily on the next
    // lookup.
    nameIndex = null;
  
  }
}
		else
  {
			items.addAll(source.items);
    nameIndex = null;
  
  }
}

	public void addArray(T[] array) throws JsonException {
		if(array != null && array.length > 0) {
			for(T t : array) {
				items.add(t);
			}
		}
		// The index is cleared even when nothing was added.
		nameIndex = null;

 }

	/**
	 * Adds item from the source collection by index
	 * @param source source collection to take elements from
	 * @param index index of the item in source collection
	 */
	public void addAt(ColumnCollection<T> source, int index) throws JsonException 
{
	items.add(source.get(index));
  nameIndex = null;
  
}

	/**
	 * Adds a single item to this collection
	 * @param item the item to add
	 */
	
	public void add(T item) 
	{
		items.add(item);
		invalidateIndex();
	}
	
	/**
	 * Removes a single item from this collection
	 * @param item the item to remove
	 */
	public void remove(T item) 
	{
		items.remove(item);
		invalidateIndex();
	}
	
	/**
	 * Gets extra information attached to the item; not implemented here and always throws.
	 * @param key1 primary key of the item
	 * @param key2 secondary key of the item
	 * @return extra data attached to the item
	 */
	public String getExtraInfo(int key1, String key2) throws JsonException {
		throw ExceptionFactory.create("ColumnCollection", "ExtraInfo is not implemented on ColumnCollection");
	}
	
	/**
	 * Gets extra information attached to the item; not implemented here and always throws.
	 * @param key1 primary key of the item
	 * @param key2 secondary key of the item
	 * @return extra data attached to the item
	 */

	public String getExtraInfo(String key1, String key2) throws JsonException {
		throw ExceptionFactory.create("ColumnCollection", "ExtraInfo is not implemented on ColumnCollection");
	}

	/**
	 * Gets extra information array attached to the item; not implemented here and always throws.
	 * @param key1 primary key of the item
	 * @param key2 secondary key of the item
	 * @return extra data attached to the item
	 */
	public String[] getExtraInfoArray(int key1, String key2) throws JsonException {
		throw ExceptionFactory.create("ColumnCollection", "ExtraInfo is not implemented on ColumnCollection");
	}

	/**
	 * Gets extra information array attached to the item; not implemented here and always throws.
	 * @param key1 primary key of the item
	 * @return extra data attached to the item
	 */
	public String[] getExtraInfoArray(String key1) throws JsonException {
		throw ExceptionFactory.create("ColumnCollection", "ExtraInfo is not implemented on ColumnCollection");
	}

	/**
	 * Checks if the collection contains the name specified
	 * @param columnName verifiable name
	 * @return true if name is present in the collection
	 */
	public boolean containsName(String columnName) 
	{
    
    try {
        
			
			buildIndex();
			
			// Keys are stored in upper case, so lookups ignore case, and a null name is looked up
			// as "".
			String prepared = columnName == null? "" : columnName.toUpperCase();
			return nameIndex.containsKey(prepared);
		} catch (Exception e) {
			return false;
		}
	}

	protected void invalidateIndex() {
		nameIndex = null;
	}
	
	public int indexOfName(String columnName) throws JsonException {
		buildIndex();
		String prepared = columnName == null? "" : columnName.toUpperCase();
		if (nameIndex.containsKey(prepared))
			return nameIndex.get(prepared);
		// throwKeyNotFound always throws, so the -1 return is never reached.
		throwKeyNotFound(columnName);
		return -1;
	}

	/**
	 * Checks whether the collection is empty
	 * @return true if the collection does not contain any item
	 */
	public boolean isEmpty() {
		return items == null || items.size() <= 0;
	}
	
	/**
	 * Gets item from the collection by the index
	 * @param index index of the item
	 * @return item at the specified index
	 * @throws JsonException if index is out of range
	 */
	public T get(int index) throws JsonException
	{
		if (index > -1 && index < items.size())
			return items.get(index);
		// The index is valid only from 0 to size-1; throwIndexOutOfRange always throws, so the
		// null return is never reached.
		throwIndexOutOfRange(index);
		return null;
	}

	/**
	 * Replaces item at the specified position in the collection with the specified item.
	 * @param index index of the item to replace
	 * @param value new item
	 * @throws JsonException if index is out of range
	 */
	
	public void set(int index, T value) throws JsonException {
		if (index > -1 && index < items.size())
		{
			items.set(index, value);
			invalidateIndex();
		}
		else
		{
			throwIndexOutOfRange(index);
		}
	}

	/**
	 * Gets underlying collection lacking all checks and cloning.
	 *
	 * @return the resulting item
	 */
	List<T> getItems() 
	{
		return items;
	}

	protected void throwIndexOutOfRange(int index) throws JsonException 
	{
		throw ExceptionFactory.create("Collection", "The {0} {1} out of range", "index", index);
	}
	
	protected void throwKeyNotFound(String key) throws JsonException 
	{
		throw ExceptionFactory.create("Collection","The key [{0}] does not exist.", key);
	}
	
	/**
	 * Gets key from the collection item
	 * @param item the collection item
	 * @return the resulting item
	 */
	protected abstract String getKey(T item);
	
	/**
	 * Gets extra attribute value from the item
	 * @param item the collection item
	 * @param attributeName extra attribute value from the item
	 * @return extra information attached to the item as string
	 */
	protected String getExtraValue(T item, String attributeName) 
	{
		return null;
	}
	
	/**
	 * Gets item from the collection by the key
	 * @param key looking up key 
	 * @return item for the specified key
	 * @throws JsonException if the key does not exist
	 */
	protected T getByName(String key) throws JsonException 
	{
		buildIndex();
		String prepared = key == null ? "" : key.toUpperCase();
		if (nameIndex.containsKey(prepared)) 
		{
			int index = nameIndex.get(prepared);
			return items.get(index);
		}
		
		throwKeyNotFound(key);
		return null;
	}
	
	/**
	 * Compares two strings ignoring case. A null second value gives 0; a null
	 * first value with a non-null second value gives -1.
	 *
	 * @param one    the first value
	 * @param second the second value
	 * @return the resulting item
	 */
	protected int compareIgnoreCase(String one, String second) 
	{
		String first = one == null ? null : one.toLowerCase();
		String last = second == null ? null : second.toLowerCase();
		
		if (first != null)
		{
			if (last == null)
				return 0;
			return first.compareTo(last);
		}
		if (last == null)
			return 0;
		return -1;
	}
	
	/**
	 * Verifies whether the item matches the expression
	 * @param item item to match
	 * @param filterType filter type
	 * @param expression whole expression
	 * @param columnName name of the column to match
	 * @return whether the item matches the expression
	 */
	protected boolean matches(T item, int filterType, String expression, String columnName) 
	{
		if(OP_ALL == filterType) 
		{
		return true;
		}
		if(OP_EQUALS == filterType) 
		{
			// Without a column, the item key is compared; with a column, the extra attribute is
			// compared, which returns null by default so nothing matches.
			String value = columnName == null ? getKey(item) : getExtraValue(item, columnName);
			return value != null && value.equalsIgnoreCase(expression);
		}
		
		if(OP_CONTAINS == filterType) 
		{
			return JsonUtil.contains(columnName == null ? getKey(item) : getExtraValue(item, columnName), expression, true);
		}
		if(OP_STARTS_WITH == filterType) 
		{
			return JsonUtil.startsWith(columnName == null ? getKey(item) : getExtraValue(item, columnName), expression, true);
		}
		if(OP_ENDS_WITH == filterType) 
		{
			return JsonUtil.endsWith(columnName == null ? getKey(item) : getExtraValue(item, columnName), expression, true);
		}
		if(OP_LIKE == filterType) 
		{
			return JsonUtil.matchesLike(expression, columnName == null ? getKey(item) : getExtraValue(item, columnName));
		}
		return false;
	}
	
	/**
	 * Items with an empty key are left out of the index; when keys repeat, the later item wins
	 * because its position overwrites the earlier one.
	 */
	private void buildIndex() throws JsonException 
	{
		if (nameIndex == null) 
		{
			nameIndex = new Hashtable<String,Integer>();
			int index = -1;
			
			for (T item : items) 
			{
				index++;
				String key = getKey(item);
				if (!JsonUtil.isNullOrEmpty(key)) 
				{
					String prepared = key.toUpperCase();
					nameIndex.put(prepared, index);
				}
			}
		}
	}



	/** filterBy under the name the metadata callers use: keeps the items matching the value. */
	public void filter(int op, String value, String column)
	{
		filterBy(op, value, column);
	}
}
