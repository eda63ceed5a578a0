package BelraNia;

public class RecordFields implements Cloneable {
    private StringField name;
    private StringField path;
    private StringField type;
    private StringField owner;
    private StringField comment;
    private long offset;
    private long size;

    public RecordFields(String name, String path, String type, long offset, long size, String owner, String comment) {
        this.name = new StringField();
        this.path = new StringField();
        this.type = new StringField();
        this.owner = new StringField();
        this.comment = new StringField();
        this.name.set(name);
        this.path.set(path);
        this.type.set(type);
        this.owner.set(owner);
        this.comment.set(comment);
        this.offset = offset;
        this.size = size;
    }

    public RecordFields() {
        this.name = new StringField();
        this.path = new StringField();
        this.type = new StringField();
        this.owner = new StringField();
        this.comment = new StringField();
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
        return this.name.get();
    }

    public String getPath() {
        return this.path.get();
    }

    public String getType() {
        return this.type.get();
    }

    public String getOwner() {
        return this.owner.get();
    }

    public String getComment() {
        return this.comment.get();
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
        return new RecordFields(this.name.get(), this.path.get(), this.type.get(), this.offset, this.size, this.owner.get(), this.comment.get());
    }
}
