package unnamed;

/**
 * Base of the tables read from a typed block (AttrTable, PropTable): value keeps the block type
 * they were read with; only type 0 carries entries.
 */
public abstract class ByteHolder {
    protected byte value;
}
