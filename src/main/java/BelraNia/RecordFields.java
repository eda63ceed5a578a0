/*
 * Holds one record's five text attributes and its offset and size, storing each text value in its
 * own PayloadBuilder. Getters return text through getText and setters go through set, and no
 * method hands out the builders themselves. reset clears all builders and zeroes both numbers, and
 * clone builds an independent instance from the current values.
 */
package BelraNia;

public class RecordFields implements Cloneable {
    private PayloadBuilder name;
    private PayloadBuilder path;
    private PayloadBuilder type;
    private PayloadBuilder owner;
    private PayloadBuilder comment;
    private long offset;
    private long size;

    /**
     * The parameter order differs from the field order, because offset and size come between type
     * and owner. clone passes its arguments in this same order.
     */
    public RecordFields(String name, String path, String type, long offset, long size, String owner, String comment) {
        this.name = new PayloadBuilder();
        this.path = new PayloadBuilder();
        this.type = new PayloadBuilder();
        this.owner = new PayloadBuilder();
        this.comment = new PayloadBuilder();
        this.name.set(name);
        this.path.set(path);
        this.type.set(type);
        this.owner.set(owner);
        this.comment.set(comment);
        this.offset = offset;
        this.size = size;
    }

    /**
     * All five builders are allocated before reset, because reset calls clear on each field and a
     * null field would raise a NullPointerException.
     */
    public RecordFields() {
        this.name = new PayloadBuilder();
        this.path = new PayloadBuilder();
        this.type = new PayloadBuilder();
        this.owner = new PayloadBuilder();
        this.comment = new PayloadBuilder();
        reset();
    }

    public void reset() {
        this.name.clear();
        this.path.clear();
        this.type.clear();
        this.owner.clear();
        this.comment.clear();
        this.offset = 0L;
        this.size = 0L;
    }

    public String getName() {
        return this.name.getText();
    }

    public String getPath() {
        return this.path.getText();
    }

    public String getType() {
        return this.type.getText();
    }

    public String getOwner() {
        return this.owner.getText();
    }

    public String getComment() {
        return this.comment.getText();
    }

    public long getOffset() {
        return this.offset;
    }

    public long getSize() {
        return this.size;
    }

    public void setName(String name) {
        this.name.set(name);
    }

    public void setPath(String path) {
        this.path.set(path);
    }

    public void setType(String type) {
        this.type.set(type);
    }

    public void setOwner(String owner) {
        this.owner.set(owner);
    }

    public void setComment(String comment) {
        this.comment.set(comment);
    }

    public void setOffset(long offset) {
        this.offset = offset;
    }

    public void setSize(long size) {
        this.size = size;
    }

    @Override
    public Object clone() throws CloneNotSupportedException {
        // Object.clone would copy the builder references, so this instead passes the text values
        // to the full constructor, which gives the copy its own builders.
        return new RecordFields(this.name.getText(), this.path.getText(), this.type.getText(), this.offset, this.size, this.owner.getText(), this.comment.getText());
    }
}
