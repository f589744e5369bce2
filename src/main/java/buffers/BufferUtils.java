/*
 * Static helper handing out empty heap ByteBuffers.
 */
package buffers;

import java.nio.ByteBuffer;

/**
 * 缓存工具类
 */
public abstract class BufferUtils {
    /**
     * 获得一个零长度的堆buffer
     */
    public static ByteBuffer emptyBuffer(){
        // Each call allocates anew, so callers never share position or limit.
        return ByteBuffer.allocate(0);
    }
}
