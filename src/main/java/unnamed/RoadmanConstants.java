package unnamed;

public class RoadmanConstants
{
    /** y of the header icons, at the top of the screen */
    public static final int HEADER_TOP_OFFSET = 0;
}
