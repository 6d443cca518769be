/*
 * Reads name/value pairs from the children of the global profile element of an XML configuration
 * file into a lookup keyed by lowercased name. The constructor fixes the file path, and every
 * loadProfile or getProfileValue call reads and parses the file again.
 */
package DalroTro;

import java.io.File;
import java.io.FileInputStream;
import java.util.Hashtable;

public class GlobalProfileLoader {

   /**
    * The path comes from the current context's resolved name when a context exists, else from the
    * catalog directory, else a relative path against the working directory.
    */
   public GlobalProfileLoader(String catalog) {
      ConnectionContext cc = ContextHolder.current();
      if(cc != null) {
         this.configPath = cc.resolveName("~/WEB-INF/RSSBus.xml");
      } else if(catalog != null) {
         this.configPath = FileUtil.combine(catalog, "WEB-INF/RSSBus.xml");
      } else {
         this.configPath = "WEB-INF/RSSBus.xml";
      }
   }

   /**
    * Returns an empty table when the path is empty or the file is missing. Each child's name,
    * lowercased, becomes the key for its text. Children are addressed 1-based, and the navigator
    * returns to the root after each one. Any error returns the entries read so far, and the stream
    * is closed on both paths.
    */
   public Hashtable loadProfile() {
      Hashtable props = null;
      FileInputStream stream = null;
      try {
         if(props == null) {
            props = new Hashtable();
            if(!ConfigReader.isNullOrEmpty(this.configPath) && ConfigReader.exists(new File(this.configPath))) {
               XmlNavigator configFile = new XmlNavigator(this, this);
               configFile.setTolerant(true);
               stream = new FileInputStream(this.configPath);
               ByteCollector collector = new ByteCollector();
               int bytesRead = 0;
               byte[] buffer = new byte[4096];
               while((bytesRead = stream.read(buffer)) > 0) {
                  collector.append(buffer, 0, bytesRead);
               }
               configFile.load(TextEncoding.decodeUtf8(collector.toByteArray()));
               configFile.moveTo("/RSSBusGlobalProfile/");
               for(int i = 1; i <= configFile.element.childCount(); ++i) {
                  configFile.moveTo("/RSSBusGlobalProfile/[" + i + "]");
                  String profileName = configFile.getName();
                  String profile = configFile.getValue();
                  props.put(profileName.toLowerCase(), profile);
                  configFile.moveTo("/RSSBusGlobalProfile/");
               }
            }
         }
      } catch (Throwable e) {
         if (stream != null) {
            try {
               stream.close();
            } catch (Exception ignore) {
            }
         }
         return props;
      }
      if (stream != null) {
         try {
            stream.close();
         } catch (Exception ignore) {
         }
      }

      return props;
   }

   /**
    * Keys are lowercased both when stored and when looked up, so Timeout and timeout match; the
    * result is null when the key is absent.
    */
   public String getProfileValue(String key) {
      Hashtable props = this.loadProfile();
      return (String)props.get(key.toLowerCase());
   }

   private String configPath = null;
}
