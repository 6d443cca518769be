package DalroTro;

public interface RecordListener extends Marker {
   /**
    * Receives record events as codes with typed payloads; nothing here fixes which codes each
    * method gets.
    */
   void setStatus(int status);

   void onText(int code, String text);

   void onNamedText(int code, String name, String value);

   void onRange(int code, long start, long end, int flags);

   void onFlag(int code);

   /**
    * position and length describe the block in the record; the length may differ from data.length.
    */
   void onBinary(int code, long position, int length, byte[] data);
}
