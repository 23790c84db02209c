/*
 * Storage status codes, each carrying a fixed int from getState: ERR 0, READY 1, NOTREADY 2.
 */
package qualerex.com.ns108xalib.Model;

public enum StorageState {
    ERR(0),
    READY(1),
    NOTREADY(2);

    int state;
    StorageState(int state){
        this.state = state;
    }

    public int getState() {
        return state;
    }
}
