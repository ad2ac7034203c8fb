// Stand-in for the image library's bitmap reference, which no registry here serves in a form
// that runs off a device: it holds one value and hands it out.
package lib.image.common.references;

public class BitmapReference<T> {
    private final T value;

    public BitmapReference(T value) {
        this.value = value;
    }

    public T get() {
        return value;
    }
}
