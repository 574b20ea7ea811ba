/*
 * Plain task data filled in by its users; getStatusText maps status values 0 to 4 to the five
 * strings set in the constructor, and any other value gives null.
 */
package unnamed;

public class TaskInfo
{
    public int taskId;
    public String targetName;
    public byte targetType;
    public String initiatorName;
    public byte initiatorType;
    public byte rewardKind;
    public int rewardAmount;
    public String description;
    /**
     * Read by getStatusText; only 0 to 4 have text.
     */
    public byte status;
    public String notes;
    public byte slot;
    private String statusUnstarted;
    private String statusDone;
    private String statusAwaiting;
    private String statusEnded;
    private String statusExpired;
    
    public TaskInfo() {
        this.statusUnstarted = "\u672a\u5b8c\u6210";
        this.statusDone = "\u5df2\u5b8c\u6210";
        this.statusAwaiting = "\u5f85\u786e\u8ba4";
        this.statusEnded = "\u5df2\u7ed3\u675f";
        this.statusExpired = "\u5df2\u5931\u6548";
    }
    
    public final String getStatusText() {
        switch (this.status) {
            case 0: {
                return this.statusUnstarted;
            }
            case 1: {
                return this.statusDone;
            }
            case 2: {
                return this.statusAwaiting;
            }
            case 3: {
                return this.statusEnded;
            }
            case 4: {
                return this.statusExpired;
            }
            default: {
                // A null passed to StringBuffer.append is written as the text "null".
                return null;
            }
        }
    }
}
