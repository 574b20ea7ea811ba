/*
 * Keeps the lazily created singleton list of parsed ServerInfo entries in a Vector and looks them
 * up by id. Several lookups compare each server's id with the current player's id from
 * GameContext, and a server with state 1 counts as the default. The static kind byte is reset to 4
 * whenever the list is cleared.
 */
package unnamed;

import java.util.Vector;

public final class ServerList {
   public static byte kind = 4;
   private static ServerList instance;
   /**
    * The Vector starts with room for two servers and grows by one at a time.
    */
   private Vector servers = new Vector(2, 1);

   public static final ServerList getInstance() {
      if (instance == null) {
         instance = new ServerList();
      }

      return instance;
   }

   public final int size() {
      return this.servers.size();
   }

   public final void clear() {
      kind = 4;
      this.servers.removeAllElements();
   }

   public final void add(ServerInfo server) {
      this.servers.addElement(server);
   }

   public final ServerInfo get(int index) {
      // Throws ArrayIndexOutOfBoundsException for an index outside 0 to size()-1.
      return (ServerInfo)this.servers.elementAt(index);
   }

   public final void removeById(int id) {
      // Only the first server with a matching id is removed; later duplicates stay.
      for(int i = 0; i < this.servers.size(); ++i) {
         ServerInfo server;
         if ((server = this.get(i)).id == id) {
            this.servers.removeElementAt(i);
            break;
         }
      }

   }

   public final ServerInfo findById(int id) {
      for(int i = 0; i < this.servers.size(); ++i) {
         ServerInfo server;
         if ((server = this.get(i)).id == id) {
            return server;
         }
      }

      return null;
   }

   public final ServerInfo findCurrent() {
      // The current server is the one whose id equals the player's id; no match gives null.
      int currentId = GameContext.getInstance().getPlayer().getId();

      for(int i = 0; i < this.servers.size(); ++i) {
         ServerInfo server;
         if ((server = this.get(i)).id == currentId) {
            return server;
         }
      }

      return null;
   }

   public final ServerInfo findDefault() {
      for(int i = 0; i < this.servers.size(); ++i) {
         ServerInfo server;
         if ((server = this.get(i)).state == 1) {
            return server;
         }
      }

      return null;
   }

   public final boolean isCurrentDefault() {
      // An empty list, or one with no state-1 server, gives false.
      int currentId = GameContext.getInstance().getPlayer().getId();

      // only the first server with state 1 is compared
      for(int i = 0; i < this.servers.size(); ++i) {
         ServerInfo server;
         if ((server = this.get(i)).state == 1) {
            if (server.id == currentId) {
               return true;
            }
            break;
         }
      }

      return false;
   }

   public final String currentName() {
      int currentId = GameContext.getInstance().getPlayer().getId();

      for(int i = 0; i < this.servers.size(); ++i) {
         ServerInfo server;
         if ((server = this.get(i)).id == currentId) {
            // Returns the matching server's status text, not its name field.
            return server.text;
         }
      }

      return null;
   }
}
