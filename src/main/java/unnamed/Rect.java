/*
 * A rectangle given by left, top, width and height. right and bottom are computed once in the
 * constructor and do not change when the other fields are changed later.
 */
package unnamed;

public class Rect {
    public int left;
    public int top;
    public int bottom;
    public int right;
    
    public int width;
    public int height;
    
    public Rect(int left, int top, int width, int height){        
        this.left = left;
        this.top = top;
        this.width = width;
        this.height = height;
        
        
        right = left+width;
        bottom = top + height;
    }

}
