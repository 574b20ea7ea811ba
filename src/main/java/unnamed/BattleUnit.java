package unnamed;

public final class BattleUnit {
}
