/*
 * A fixed-capacity circular buffer in which adding to a full queue overwrites the oldest item.
 * Before the first wrap, items fill from slot 0 and tail marks the last one. After wrapping, head
 * marks the oldest item, and toArray returns the items from oldest to newest.
 */
package com.edu.android.aikid.teach.views;

/**
 * 固定容量的循环队列，队满时覆盖最早的元素
 */
public class CircleQueue<T> {

    /*存储数据的数组队列*/
    public Object[] items;
    public int head = 0;
    private final int defaultCapacity = 10;    //默认的数组容量为10
    public int capacity = 10;

    public int tail = 0;

    public CircleQueue() {
        items = new Object[capacity];
    }

    public CircleQueue(int capacity) {
        this.capacity = capacity;
        items = new Object[this.capacity];
    }

    public int size() {
        // Before any overwrite, items occupy slots 0 to tail, so the count is tail + 1.
        if(isEmpty()) {
            return 0;
        }
        if(isFull()) {
            return capacity;
        }
        return tail+1;

    }

    public void add(T data) {
        if (isEmpty()) {
            // The first item goes to slot 0 and tail stays 0; from then on, items[0] being
            // non-null marks the queue as non-empty.
            items[0] = data;
        } else {  //若不为空，则将元素插入队尾
            if(isFull()) {
                // Overwrites the oldest slot and moves both indices, wrapping at capacity. With
                // capacity 3 holding a,b,c, adding d gives items [d,b,c], head 1, tail 0.
                items[head] = data;
                head++;
                tail++;

                head = head == capacity ? 0: head;
                tail = tail == capacity ? 0 : tail;
            } else {
                items[tail+1] = data;
                tail++;
            }


        }
    }


    /**
     * 判断队列是否已经为空，并且队列指向零队列的首元素
     *
     * @return 如果为空，则返回true，否则返回false
     */
    public boolean isEmpty() {
        if (tail == head && (tail == 0) && (items[tail] == null)) {
            return true;
        } else {
            return false;
        }
    }

    public boolean isFull() {
        // A queue is full when tail sits just behind head, or at the last slot while head is 0.
        if((head != 0 && (head-tail == 1)) || (head == 0 && (tail == capacity-1))) {
            return true;
        }
        return false;
    }

    public Object[] toArray() {
        Object[] ret = new Object[capacity];
        try {
            Object[] data = items.clone();
            if(!isEmpty()) {
                if (isFull()){
                    int end = capacity;
                    int j = 0;
                    // Reads from head to the end of the array, then wraps to slot 0 and stops
                    // before head. For [d,b,c] with head 1, this returns [b,c,d].
                    for (int i = head; i < end;i++) {
                        if (j >= capacity) {
                            j = capacity-1;
                        }
                        ret[j++] = data[i];


                        if (i == capacity - 1) {
                            end = head;
                            i = -1;
                        }
                    }
                } else {
                    for (int i = 0; i <= tail;i++) {
                        ret[i] = data[i];
                    }
                }


            }
        } catch (Exception e) {
            e.printStackTrace();
            com.bytedance.common.utility.h.e("CircleQueue", "getQueue exception " + e.toString());
        }


        return ret;
    }


}
