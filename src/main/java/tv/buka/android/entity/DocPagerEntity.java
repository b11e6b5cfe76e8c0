package tv.buka.android.entity;

/**
 * Page state the board page reports through pptChanged.
 */
public class DocPagerEntity {

    private int slide;
    private int step;
    private int lastSlideIndex;

    public int getSlide() {
        return slide;
    }

    public int getStep() {
        return step;
    }

    public int getLastSlideIndex() {
        return lastSlideIndex;
    }
}
