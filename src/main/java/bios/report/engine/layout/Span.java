/*
 * A page's inclusive start and end row or column indices, tied to the PagedGrid that created it;
 * depth starts at zero.
 */
package bios.report.engine.layout;

class Span {

    int start;
    int end;

    int depth;

    private final PagedGrid owner;

    public Span(PagedGrid owner, int start, int end) {
        this.owner = owner;
        this.depth = 0;
        this.start = start;
        this.end = end;
    }
}
