/*
 * Keeps a doubly linked list of values. Because enqueue always inserts at the head, removeLast
 * gives first-in-first-out order and removeFirst gives last-in-first-out order. A single cursor
 * walks the list from head to tail through beginIteration and nextElement. removeFirst and
 * removeLast set the cursor to null when they unlink its node. moveToFront finds a value by
 * reference and puts it back at the head in a new node.
 */
package unnamed;

public final class LinkedQueue {
    public Node head;
    public Node tail;
    public Node cursor = null;

    public LinkedQueue() {
        this.tail = this.head = null;
    }

    /**
     * Example: enqueue(a) then enqueue(b) leaves head b and tail a. The first insert into an empty
     * list also sets tail, so both ends point at the one node.
     */
    public final void enqueue(Object value) {
        Node node;
        (node = new Node(value)).next = this.head;
        node.prev = null;
        if (this.tail == null) {
            this.tail = node;
        } else {
            this.head.prev = node;
        }

        this.head = node;
    }

    public final void clear() {
        this.cursor = this.tail = this.head = null;
    }

    public final Object removeFirst() {
        if (this.head == null) {
            return null;
        } else {
            Node node = this.head;
            this.head = this.head.next;
            if (this.head == null) {
                this.tail = null;
            } else {
                this.head.prev = null;
            }

            if (node == this.cursor) {
                this.cursor = null;
            }

            return node.value;
        }
    }

    public final Object removeLast() {
        if (this.tail == null) {
            return null;
        } else {
            Node node = this.tail;
            this.tail = this.tail.prev;
            if (this.tail == null) {
                this.head = null;
            } else {
                this.tail.next = null;
            }

            if (node == this.cursor) {
                this.cursor = null;
            }

            return node.value;
        }
    }

    public final Object beginIteration() {
        this.cursor = this.head;
        return this.cursor != null ? this.cursor.value : null;
    }

    /**
     * Needs a non-null cursor, so call beginIteration first. It returns null once the tail is
     * passed, and a further call after that throws NullPointerException.
     */
    public final Object nextElement() {
        this.cursor = this.cursor.next;
        return this.cursor != null ? this.cursor.value : null;
    }

    // moves the node holding the given object to the head of the list
    public final void moveToFront(Object value) {
        Node node = this.head;

        while(node != null) {
            // Matches by reference (==), not equals. A value that is not in the list leaves it
            // unchanged.
            if (node.value == value) {
                if (node == this.head) {
                    return;
                }

                // The tail goes through removeLast so that tail is updated. A middle node has both
                // neighbours, so it is unlinked directly before a new node for the value is pushed
                // at the head.
                if (node == this.tail) {
                    this.removeLast();
                } else {
                    node.prev.next = node.next;
                    node.next.prev = node.prev;
                }

                this.enqueue(value);
                return;
            }

            node = node.next;
        }

    }

    public static final class Node {
        public Object value;
        public Node next = null;
        public Node prev = null;

        public Node(Object value) {
            this.value = value;
        }
    }
}
