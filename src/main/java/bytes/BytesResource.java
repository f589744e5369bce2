/*
 * Wraps a byte array as a Glide resource whose reported size is the array length and whose recycle
 * releases nothing.
 */
package bytes;

import com.bumptech.glide.load.engine.Resource;

import com.bumptech.glide.util.Preconditions;

public class BytesResource implements Resource {
    private final byte[] data;

    public BytesResource(byte[] bytes) {
        // A null array fails here at construction, so get and getSize never see null.
        this.data = Preconditions.checkNotNull(bytes);
    }

    @Override
    public void recycle() {
    }

    @Override
    public byte[] get() {
        return data;
    }

    @Override
    public int getSize() {
        return data.length;
    }

    @Override
    public Class getResourceClass() {
        return byte[].class;
    }
}
