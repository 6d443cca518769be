package DalroTro;

import java.util.ArrayDeque;

// The first-in first-out queue of free buffers that each BufferPool tier keeps (the JDK's ArrayDeque).
class BufferQueue<T> extends ArrayDeque<T> {
}
