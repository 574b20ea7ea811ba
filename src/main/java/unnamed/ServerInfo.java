/*
 * Parses one server entry from a ReaderState. The stream puts flagJ before the status text and the
 * state byte last. The four private limits are set to 100 on each parse rather than read from the
 * stream.
 */
package unnamed;

public final class ServerInfo {
   public int id;
   public String name;
   public int level;
   public byte flagD;
   public byte flagE;
   public byte flagF;
   public byte flagG;
   public String text;
   public byte state;
   public byte flagJ;
   private int maxRoles;
   private int maxRooms;
   private int maxLines;
   private int maxMembers;

   public static ServerInfo parse(ReaderState reader) {
      ServerInfo server;
      (server = new ServerInfo()).id = reader.readInt();
      server.name = reader.readString();
      server.level = reader.readInt();
      server.flagD = reader.readByte();
      server.flagE = reader.readByte();
      server.flagF = reader.readByte();
      server.flagG = reader.readByte();
      server.flagJ = reader.readByte();
      server.text = reader.readString();
      // empty status text is shown as "offline"
      if (server.text.length() == 0) {
         server.text = "\u79bb\u7ebf";
      }

      server.state = reader.readByte();
      // No stream field feeds these limits; each parse sets all four to 100.
      server.maxRoles = 100;
      server.maxRooms = 100;
      server.maxLines = 100;
      server.maxMembers = 100;
      return server;
   }

   public final boolean endsWith(String suffix) {
      // This tests the status text, which after parsing is never empty.
      if (this.text.endsWith(suffix)) {
         return true;
      } else {
         return false;
      }
   }
}
