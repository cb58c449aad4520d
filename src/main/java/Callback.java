/**
 * What a pile runs for an event.
 */
interface Callback {

    /**
     * index is the tapped pile, passed on unchanged by ObjectSlot.fire.
     */
    void call(int index);
}
