/*
 * Keeps per-path NamedEntryTable children, keyed by normalized path, under a ScopedTable that
 * supplies expiry, cache limit and timeout. applyLevel either clears the children when the level
 * is expired or passes the level on to each child. getOrCreate adds a child on the first use of a
 * path, and lookups read one path or, when the path is null, every child. Those all-path lookups
 * and getPaths answer only while mode is 3. Every lookup returns null rather than a partial list
 * when a child or entry cannot answer.
 */
package BelraNia;

import java.util.ArrayList;
import java.util.Enumeration;
import java.util.Hashtable;
import java.util.List;

class RuleTree extends ScopedTable
{
	/**
	 * Starts at 1 and is reset to 1 on expiry; only the value 3 enables getPaths and the null-path
	 * lookups.
	 */
	public int mode = 1;
	/**
	 * Keys are normalizeKey(path) while each table keeps the path as given, so paths that
	 * normalize alike share one child.
	 */
	public Hashtable<String,NamedEntryTable> children = new Hashtable();

	public RuleTree(String name, String fullName)
	{
		super(name, fullName);
	}

	public void applyLevel(int level)
	{
		// Expiry drops every child and resets mode; otherwise each child applies the level to its
		// own entries.
		if (isExpired(level))
		{
			children.clear();
			mode = 1;
		}
		else
		{
			Enumeration keys = children.keys();

			while (keys.hasMoreElements())
			{
				String key = (String) keys.nextElement();
				NamedEntryTable node = children.get(key);
				node.applyToEntries(level);
			}
		}
	}

	/**
	 * Each path gets a fresh empty table even when one exists, which discards that child's
	 * entries; with duplicate paths in one call, the later one wins.
	 */
	public void addPaths(String[] paths)
	{
		for (int i = 0; i < paths.length; i++)
		{
			String path = paths[i];
			String normalizedName = normalizeKey(path);

			if (!children.containsKey(normalizedName))
				children.put(normalizedName, new NamedEntryTable(path, cacheLimit, cacheTimeout));
			else
			{
				children.remove(normalizedName);
				children.put(normalizedName, new NamedEntryTable(path, cacheLimit, cacheTimeout));
			}
		}
	}

	public String[] getPaths(int level)
	{
		String[] paths = null;

		// Returns null, not an empty array, unless the table is unexpired and mode is 3; the names
		// follow Hashtable enumeration order, not insertion order.
		if (!isExpired(level) && mode == 3)
		{
			ArrayList paths2 = new ArrayList();
			Enumeration keys = children.keys();

			while (keys.hasMoreElements())
			{
				String key = (String) keys.nextElement();
				NamedEntryTable node = children.get(key);
				paths2.add(node.getName());
			}

			paths = (String[]) paths2.toArray(new String[children.size()]);
		}

		return paths;
	}

	//=======================================
	// getOrCreate() Method
	//---------------------------------------

	public NamedEntryTable getOrCreate(String path)
	{
		NamedEntryTable node = null;
		// A missing path is created on lookup, so even a read adds a child.
		String normalizedName = normalizeKey(path);

		if (children.containsKey(normalizedName))
		{
			node = children.get(normalizedName);
		}
		else
		{
			node = new NamedEntryTable(path, cacheLimit, cacheTimeout);
			children.put(normalizedName, node);
		}

		return node;
	}

	public List<NamedEntryTable> getChildren()
	{
		// A new list in Hashtable enumeration order; changing it leaves children untouched.
		ArrayList list = new ArrayList();
		Enumeration keys = children.keys();

		while (keys.hasMoreElements())
		{
			String key = (String) keys.nextElement();
			list.add(children.get(key));
		}

		return list;
	}

	//=================================================
	// getEntries() Method
	//-------------------------------------------------

	public List<ColumnInfo> getEntries(String path, String issuer, int phase)
	{
		// With a null path every child is searched and the results are concatenated, and a null
		// from any child makes the whole result null, discarding what was gathered. A non-null
		// path reads one child, creating it if needed.
		ArrayList results = new ArrayList();
		
		if (path == null)
		{
			if (mode != 3)
				return null;

			//----------------------------------------
			// Look for an issuer at ALL path levels
			//----------------------------------------
			
			Enumeration keys = children.keys();

			while (keys.hasMoreElements())
			{
				String key = (String) keys.nextElement();
				NamedEntryTable node = children.get(key);
				List values = node.findEntries(issuer, phase);

				if (values == null)
					return null;

				results.addAll(values);
			}
		}
		else
		{
			NamedEntryTable node = getOrCreate(path);
			List<ColumnInfo> values = node.findEntries(issuer, phase);

			if (values == null)
				return null;

			results.addAll(values);
		}

		return results;
	}

	/**
	 * Same path handling as getEntries, plus an id. A non-null id reads that single entry, created
	 * if missing, while a null id needs the child's phase to be 3 and gathers getAttrs from all
	 * its entries.
	 */
	public List<ProcedureInfo> collectRules(String path, String id, String issuer, int phase)
	{
		ArrayList results = new ArrayList();

		if (path == null)
		{
			if (mode != 3)
				return null;

			//----------------------------------------
			// Look for an issuer at ALL path levels
			//----------------------------------------
			
			Enumeration keys = children.keys();

			while (keys.hasMoreElements())
			{
				String key = (String) keys.nextElement();
				NamedEntryTable node = children.get(key);

				if (id == null)
				{
					// A child whose phase is not 3 ends the whole lookup with null.
					if (node.getPhase() != 3)
						return null;

					boolean hasMoreXml = false;
					List v = node.listEntries();
					
					for (int i = 0; i < v.size(); i++)
					{
						ResultCache entry = (ResultCache) v.get(i);
						
						if (entry.itemVersion != 3)
							hasMoreXml = true;

						List array = entry.getAttrs(issuer, phase);
						
						if (array != null)
							results.addAll(array);
					}
					
					// Null is returned only when some entry's version is not 3 and results is
					// still empty. Here results also holds earlier children's items, so a later
					// child can pass this check with nothing of its own.
					if (hasMoreXml && results.size() == 0)
						return null;
				}				
				else
				{
					List values = node.getOrCreateEntry(id).getAttrs(issuer, phase);
					
					if (values == null)
						return null;
						
					results.addAll(values);
				}
			}
		}
		else
		{
			NamedEntryTable node = getOrCreate(path);

			if (id == null)
			{
				if (node.getPhase() != 3)
					return null;

				boolean hasMoreXml = false;
				List v = node.listEntries();
				
				for (int i = 0; i < v.size(); i++)
				{
					ResultCache entry = (ResultCache) v.get(i);
					
					if (entry.itemVersion != 3)
						hasMoreXml = true;
					
					List array = entry.getAttrs(issuer, phase);
					
					if (array != null)
						results.addAll(array);
				}
				
				// For a single path, results holds only this child's items, so the check is per
				// child.
				if (hasMoreXml && results.size() == 0)
					return null;
			}				
			else
			{
				List values = node.getOrCreateEntry(id).getAttrs(issuer, phase);
				
				if (values == null)
					return null;
					
				results.addAll(values);
			}
		}
		
		return results;
	}

	/**
	 * Mirrors collectRules, but gathers getItems and tests each entry's attrVersion.
	 */
	public List<ProcedureInfo> collectNames(String path, String id, String issuer, int phase)
	{
		ArrayList results = new ArrayList();

		if (path == null)
		{
			if (mode != 3)
				return null;

			//----------------------------------------
			// Look for an issuer at ALL path levels
			//----------------------------------------
			
			Enumeration keys = children.keys();

			while (keys.hasMoreElements())
			{
				String key = (String) keys.nextElement();
				NamedEntryTable node = children.get(key);

				if (id == null)
				{
					if (node.getPhase() != 3)
						return null;

					boolean hasMoreXml = false;
					List v = node.listEntries();

					for (int i = 0; i < v.size(); i++)
					{
						ResultCache entry = (ResultCache) v.get(i);

						if (entry.attrVersion != 3)
							hasMoreXml = true;

						List array = entry.getItems(issuer, phase);

						if (array != null)
							results.addAll(array);
					}
					
					// As in collectRules, items from earlier children count toward the emptiness
					// test.
					if (hasMoreXml && results.size() == 0)
						return null;
				}
				else
				{
					List values = node.getOrCreateEntry(id).getItems(issuer, phase);

					if (values == null)
						return null;

					results.addAll(values);
				}
			}
		}
		else
		{
			NamedEntryTable node = getOrCreate(path);

			if (id == null)
			{
				if (node.getPhase() != 3)
					return null;

				boolean hasMoreXml = false;
				List v = node.listEntries();
				
				for (int i = 0; i < v.size(); i++)
				{
					ResultCache entry = (ResultCache) v.get(i);
					
					if (entry.attrVersion != 3)
						hasMoreXml = true;

					List array = entry.getItems(issuer, phase);
					
					if (array != null)
						results.addAll(array);
				}
				
				if (hasMoreXml && results.size() == 0)
					return null;
			}				
			else
			{
				List values = node.getOrCreateEntry(id).getItems(issuer, phase);
				
				if (values == null)
					return null;
					
				results.addAll(values);
			}
		}

		return results;
	}

	/**
	 * Mirrors collectRules, but gathers getValues and tests each entry's valueVersion.
	 */
	public List<PrimaryKeyInfo> collectValues(String path, String id, String issuer, int phase)
	{
		ArrayList results = new ArrayList();

		if (path == null)
		{
			if (mode != 3)
				return null;

			//----------------------------------------
			// Look for an issuer at ALL path levels
			//----------------------------------------
			
			Enumeration keys = children.keys();

			while (keys.hasMoreElements())
			{
				String key = (String) keys.nextElement();
				NamedEntryTable node = children.get(key);

				if (id == null)
				{
					if (node.getPhase() != 3)
						return null;

					boolean hasMoreXml = false;
					List v = node.listEntries();

					for (int i = 0; i < v.size(); i++)
					{
						ResultCache entry = (ResultCache) v.get(i);

						if (entry.valueVersion != 3)
							hasMoreXml = true;

						List array = entry.getValues(issuer, phase);

						if (array != null)
							results.addAll(array);
					}

					// Items from earlier children count here too, so only an all-empty lookup so
					// far returns null.
					if (hasMoreXml && results.size() == 0)
						return null;

				}
				else
				{
					List values = node.getOrCreateEntry(id).getValues(issuer, phase);

					if (values == null)
						return null;

					results.addAll(values);
				}
			}
		}
		else
		{
			NamedEntryTable node = getOrCreate(path);

			if (id == null)
			{
				if (node.getPhase() != 3)
					return null;
				
				boolean hasMoreXml = false;
				List v = node.listEntries();
				
				for (int i = 0; i < v.size(); i++)
				{
					ResultCache entry = (ResultCache) v.get(i);
					
					if (entry.valueVersion != 3)
						hasMoreXml = true;

					List array = entry.getValues(issuer, phase);
					
					if (array != null)
						results.addAll(array);
				}
				
				if (hasMoreXml && results.size() == 0)
					return null;
			}				
			else
			{
				List values = node.getOrCreateEntry(id).getValues(issuer, phase);
				
				if (values == null)
					return null;
					
				results.addAll(values);
			}
		}

		return results;
	}
}
