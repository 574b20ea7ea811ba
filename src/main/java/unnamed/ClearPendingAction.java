/*
 * Clears the battle screen's popup when this state starts.
 */
package unnamed;

public final class ClearPendingAction extends StateHolder{
	public final void onStart(){
		BattleScreen.getInstance().popup = null;
	}
}
