package app.runtime;

/**
 * A closed range of radixes, printed as first..last.
 */
public class RadixRange {

    public final int first;
    public final int last;

    public RadixRange(int first, int last) {
        this.first = first;
        this.last = last;
    }

    @Override
    public String toString() {
        return first + ".." + last;
    }

}
