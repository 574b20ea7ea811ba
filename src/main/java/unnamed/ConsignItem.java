package unnamed;

/**
 * One offer of an NPC exchange list (UnitCommandMessage.soldUnit, shown by ConsignMenuScene): the
 * offered item with its count, and the offer id that the exchange request (0x542) sends back.
 */
public final class ConsignItem extends ItemView {
    public short id;
}
