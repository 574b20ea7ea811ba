/*
 * Builds the display text of a task as lines joined by "/m". The lines hold the target and
 * initiator names colored by rank, the reward label from GameUtil.getLabel, the status text from
 * TaskInfo, the remaining hours and minutes, and then the description.
 */
package unnamed;

public final class DonationTask extends TaskInfo
{
    /**
     * Remaining time, shown as hours followed by minutes.
     */
    public byte hours;
    public byte minutes;
    
    public final String describe() {
        final StringBuffer sb = new StringBuffer();
        sb.append("\u60ac\u8d4f\u76ee\u6807\uff1a");
        // The rank color comes from the type byte of each party.
        sb.append(TextBlock.colorText(CharacterData.getRankColor(this.targetType), this.targetName));
        sb.append("/m");
        sb.append("\u60ac\u8d4f\u53d1\u8d77\u8005\uff1a");
        sb.append(TextBlock.colorText(CharacterData.getRankColor(this.initiatorType), this.initiatorName));
        sb.append("/m");
        sb.append("\u8d4f\u91d1\uff1a");
        sb.append(GameUtil.getLabel(this.rewardKind, this.rewardAmount));
        sb.append("/m");
        sb.append("\u72b6\u6001\uff1a");
        sb.append(this.getStatusText());
        sb.append("/m");
        sb.append("\u5269\u4f59\u65f6\u95f4\uff1a");
        sb.append(this.hours).append('\u65f6').append(this.minutes).append('\u5206');
        sb.append("/m");
        sb.append("\u8bf4\u660e\uff1a");
        sb.append("/m");
        sb.append(this.description);
        return sb.toString();
    }
}
