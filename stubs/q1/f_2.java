package q1;

/** Stands in for a releasable media engine resource; a() releases it. */
public class f_2 {
    public boolean released;

    public void a() {
        released = true;
    }
}
