package com.mivorio.dev86290.app235165;

import java.util.NoSuchElementException;

/**
 * A fixed-size ring buffer (circular queue) of characters. When full,
 * adding an element overwrites the oldest one.
 */
public final class CharRingBuffer {

    final char[] buffer;

    /**
     * Index of the first element.
     */
    int head;

    int size;

    /**
     * Always buffer.length - 1, so that "& mask" wraps any index into range.
     */
    int mask;

    /**
     * Creates the ring buffer with only the specified capacity.
     * The capacity is rounded up to the next power of two, at least 4.
     *
     * @param bufferSize the limit of elements the buffer can contain.
     */
    public CharRingBuffer(final int bufferSize) {
        int n = 4;

        // Rounds up to a power of two so that masking can replace modulo. Example: 10 becomes 16,
        // 8 stays 8, and anything below 4 gives 4.
        if (bufferSize >= 4) {
            n = bufferSize - 1;
            n |= n >>> 1;
            n |= n >>> 2;
            n |= n >>> 4;
            n |= n >>> 8;
            n |= n >>> 16;
            n += 1; // next power of 2
        }

        buffer = new char[n];
        mask = buffer.length - 1; // Bit mask for wrapping indices
    }

    public final int remainingCapacity() {
        // Based on the rounded capacity, for example 16 for a requested 10, not on the requested
        // size.
        return this.buffer.length - this.size;
    }

    /**
     * Inserts the specified element at the beginning of this buffer.
     *
     * @param character the element to add.
     */
    public final void prepend(char character) {
        // Example: head 0 with mask 15 wraps to 15. When the buffer is full, this slot holds the
        // last element, so prepending overwrites the newest character.
        this.head = (this.head - 1) & this.mask;
        this.buffer[this.head] = character;
        if (this.size != this.buffer.length) {
            this.size++;
        }
    }

    public final boolean endsWith(CharSequence charSequence) {
        boolean result = false;
        // An empty sequence always matches; a null one throws.
        if (this.size >= charSequence.length()) {
            CharSequence csLocal = charSequence;

            final int count = csLocal.length();
            // Index of the first compared character. The mask wraps it past the end of the array.
            final int bufferOffset = (this.head + this.size) - csLocal.length();
            for (int i = 0; i < count; i++) {
                if (buffer[(i + bufferOffset) & this.mask] != csLocal.charAt(i)) {
                    return result;
                }
            }
            result = true;
        }

        return result;
    }

    public final boolean endsWith(char[] remainder) {
        boolean result = false;
        if (this.size >= remainder.length) {
            final int count = remainder.length;
            final int bufferOffset = (this.head + this.size) - remainder.length;
            for (int i = 0; i < count; i++) {
                if (buffer[(i + bufferOffset) & this.mask] != remainder[i]) {
                    return result;
                }
            }
            result = true;
        }
        return result;
    }

    /**
     * Removes the first element from this buffer.
     *
     * @return the first element from this buffer.
     * @throws NoSuchElementException if this buffer is empty.
     */
    public final char removeFirst() {
        if (this.size == 0) {
            throw new NoSuchElementException();
        }
        char result = this.buffer[this.head];
        this.head = (this.head + 1) & this.mask;
        this.size--;
        return result;
    }

    /**
     * Inserts the specified element at the end of this buffer.
     *
     * @param c the element to add.
     * @return always true.
     */
    public final boolean append(char c) {
        final int end = (this.head + this.size) & this.mask;
        this.buffer[end] = c;
        // When full, the write above replaced the oldest element, so head moves forward and size
        // stays at capacity.
        if (this.size == this.buffer.length) {
            this.head = (this.head + 1) & this.mask;
        } else {
            this.size++;
        }
        return true;
    }

    /**
     * Get the first element, without removal.
     *
     * @return This method returns the first element, or '\0' if empty.
     */
    public final char peekFirst() {
        // A stored '\0' cannot be told apart from an empty buffer.
        return (this.size == 0) ? 0 : this.buffer[this.head];
    }

    /**
     * Get the last element, without removal.
     *
     * @return This method returns the last element, or '\0' if empty.
     */
    public final char peekLast() {
        return (this.size == 0) ? 0 : this.buffer[(this.head + this.size - 1) & this.mask];
    }

    @Override
    public final String toString() {
        final int capacity = this.size;
        char[] tempDataString = new char[capacity];
        if (this.size > 0) {
            int bufferEnd = (this.head + this.size) & this.mask;

            // With a full buffer, head equals the end index and falls through to the branches
            // below: head 0 copies the array in order, and any other head splits the copy in two.
            if (this.head < bufferEnd) {
                // Chars are sequential.
                System.arraycopy(this.buffer, this.head, tempDataString, 0, capacity);
            } else if (this.head == 0) {
                // [ 0123456 ]
                // ^
                System.arraycopy(this.buffer, 0, tempDataString, 0, this.size);
            } else if (this.head >= bufferEnd) {
                // [56 01234 ]
                // ^
                // Circular queue wraps.
                int copy1Length = this.buffer.length - this.head;
                System.arraycopy(this.buffer, this.head, tempDataString, 0,
                        copy1Length);
                System.arraycopy(this.buffer, 0, tempDataString, copy1Length, bufferEnd);
            }
        }
        return new String(tempDataString);
    }
}
