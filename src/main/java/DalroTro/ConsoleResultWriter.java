/*
 * Prints result items to the session's output stream, either as one labeled block of name/value
 * lines per item or, in tabular mode, as fixed-width columns under a header written once. begin
 * picks the mode and column width; each writeItem call formats one item through collectRows into
 * header and body strings, appends them to the buffer and flushes it. In tabular mode the first
 * item fixes the columns that later items are printed with.
 */
package DalroTro;

import java.util.Arrays;
import java.util.Vector;

public class ConsoleResultWriter implements ItemWriter {
   private int columnWidth = 20;
   /**
    * 0 prints each item as a block and pads text on the right; 1 is tabular and pads on the left,
    * right-aligning values.
    */
   private int mode = 0;
   private int count = 0;
   /**
    * Null until the first tabular item; afterwards it holds the field names chosen then, in sorted
    * order.
    */
   private Vector columns = null;
   private StringBuffer output = new StringBuffer();
   private int itemNumber = 0;
   private String header = "";
   private String body = "";

   private void collectRows(DataItem cur) {
      Vector fields = cur.getAttributeNames(null, false);
      String[] fieldNames = new String[fields.size()];

      for(int i = 0; i < fields.size(); ++i) {
         fieldNames[i] = (String)fields.elementAt(i);
      }

      // Sorting here makes block lines and tabular columns both come out alphabetically.
      Arrays.sort(fieldNames);
      if (this.mode == 0) {
         this.body = this.body + "\n  ##### Item " + this.itemNumber + "#####\n";

         for(int i = 0; i < fieldNames.length; ++i) {
            String field = fieldNames[i];
            FieldInfo xfield = ScriptUtil.getField(field);
            if (xfield != null) {
               this.body = this.body + "\n" + this.padToWidth(field) + " : " + this.joinValues(cur.getValues(field, true));
            }
         }
      } else {
         String field;
         FieldInfo xfield;
         Vector values;
         if (this.columns == null) {
            this.columns = new Vector();

            for(int i = 0; i < fieldNames.length; ++i) {
               field = fieldNames[i];
               xfield = ScriptUtil.getField(field);
               if (xfield != null && (xfield.prefix == null || !xfield.prefix.equals("rss"))) {
                  this.columns.add(field);
                  this.header = this.header + this.padToWidth(xfield.name);
                  values = cur.getValues(field, true);
                  this.body = this.body + this.padToWidth(this.joinValues(values));
                  ++this.count;
               }
            }

            // no regular column found: show every field
            if (this.count == 0) {
               for(int i = 0; i < fieldNames.length; ++i) {
                  field = fieldNames[i];
                  xfield = ScriptUtil.getField(field);
                  this.columns.add(field);
                  // A field that ScriptUtil.getField cannot take apart is shown under its whole name.
                  this.header = this.header + this.padToWidth(xfield == null ? field : xfield.name);
                  values = cur.getValues(field, true);
                  this.body = this.body + this.padToWidth(this.joinValues(values));
                  ++this.count;
               }
            }
         } else {
            // Later items reuse the first item's columns in the same order, so fields that appear
            // only in a later item are not shown.
            for(int i = 0; i < this.columns.size(); ++i) {
               field = (String)this.columns.elementAt(i);
               values = cur.getValues(field, true);
               this.body = this.body + this.padToWidth(this.joinValues(values));
            }
         }
      }

   }

   @Override
   public void writeItem(ExecutionContext session, DataItem results) throws ProviderException {
      this.count = 0;
      ++this.itemNumber;
      this.header = "";
      this.body = "";
      this.collectRows(results);
      // The header goes out only with the first item, since the tabular columns never change
      // afterwards.
      if (this.itemNumber == 1) {
         this.output.append(this.header + "\n");
      }

      this.output.append(this.body + "\n");
      this.flushOutput(session);
   }

   private void flushOutput(ExecutionContext session) throws ProviderException {
      try {
         byte[] data = TextEncoding.toBytes(this.output.toString());
         if (session.output != null) {
            session.output.write(data);
            session.output.flush();
         }

         // The buffer is emptied only when no exception occurs; when session.output is null the
         // text is dropped.
         this.output = new StringBuffer();
      } catch (Exception e) {
         throw new ProviderException("rsb:console_repsonse", "Unable to write to the console.The write failed because of the following error." + ConnectorException.messageOf(e));
      }
   }

   /**
    * A single value is returned as is; several are joined with commas after ScriptUtil.escape is
    * applied to each with ',' and '/'.
    */
   private String joinValues(Vector v) {
      String joined = "";
      if (v != null) {
         if (v.size() == 1) {
            joined = (String)v.elementAt(0);
         } else {
            for(int i = 0; i < v.size(); ++i) {
               if (i != 0) {
                  joined = joined + ',';
               }

               joined = joined + ScriptUtil.escape((String)v.elementAt(i), new char[]{','}, '/');
            }
         }
      }

      return joined;
   }

   /**
    * Example with width 20: a 25-character string is cut to its first 14 characters plus " ...",
    * 18 in all, then padded to 20; a 19-character one is only padded.
    */
   private String padToWidth(String s) {
      if (s.length() > this.columnWidth - 1) {
         s = s.substring(0, this.columnWidth - 6) + " ...";
      }

      while(this.columnWidth - s.length() > 0) {
         if (this.mode == 0) {
            s = s + " ";
         } else {
            s = " " + s;
         }
      }

      return s;
   }

   @Override
   public void begin(ExecutionContext session) throws ProviderException {
      if (session.options.tabular) {
         this.mode = 1;
      }

      String w = session.options.columnWidth;
      if (w != null) {
         int width = ScriptUtil.parseInt(w);
         // A parsed width of zero keeps the current width; anything under 10 is raised to 10.
         if (width != 0) {
            this.columnWidth = width;
         }

         if (this.columnWidth < 10) {
            this.columnWidth = 10;
         }
      }

   }
}
