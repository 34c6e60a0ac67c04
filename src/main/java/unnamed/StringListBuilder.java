package unnamed;

/**
 * Growable string array for building one list. toArray drops the buffer, so add must not be called
 * after it.
 */
public class StringListBuilder {
    /** current accumulated strings */
    private String[] parts;
    /** factor to grow array when full */
    public int growFactor = 2;
    /** number of strings added so far */
    private int count = 0;
    /**
     * Initializes internal storage with capacity 1.
     */
    public StringListBuilder() {
        this.parts = new String[1];
    }
    /**
     * Converts the collected items to a fixed-size array.
     * Releases internal buffer for GC.
     * @return array of added strings
     */
    public String[] toArray() {
        String[] result = new String[this.count];
        for (int i=0; i<this.count; i++) {
            result[i] = this.parts[i];
        }
        this.parts = null;
        return result;
    }
    /**
     * Appends a string, growing internal array if needed.
     * @param str string to add
     */
    public void add(String str) {
        if (this.count>=parts.length) {
            // Capacity grows from 1 to 2, 4 and 8 with factor 2. Since the new size is
            // count*growFactor, the factor must be at least 2 for the array to grow.
            String[] buff = new String[this.count * this.growFactor];
            for (int i = 0; i < this.count; i++) {
                buff[i] = this.parts[i];
            }
            this.parts = buff;
            System.gc();
        }
        this.parts[this.count++] = str;
    }
}
