/*
 * Implements java.sql.Driver for the marketplace connector. It decides which URLs it owns, turns a
 * URL plus supplied Properties into settings and an AmazonMarketplaceConnection, and describes
 * connection properties for tools. acceptsURL and connect recognise the same URL forms: a long
 * vendor-qualified prefix, the short jdbc:amazonmarketplace: prefix, or either one behind a
 * registered alias. connect calls acceptsURL first. Keys are normalised before validation and
 * merging (spaces removed, lower case, underscores dropped outside _persist_ keys), and
 * configuration values read for the URL remainder are applied after supplied ones. The static
 * runtimeKey is shared by all instances and fills rtk when it is empty.
 */
package DalroTro;

import DalroTro.AmazonMarketplaceConnection;

import java.io.InputStream;
import java.sql.Connection;
import java.sql.Driver;
import java.sql.DriverPropertyInfo;
import java.sql.SQLException;
import java.sql.SQLFeatureNotSupportedException;
import java.util.ArrayList;
import java.util.Enumeration;
import java.util.HashSet;
import java.util.Hashtable;
import java.util.Iterator;
import java.util.List;
import java.util.Properties;
import java.util.logging.Logger;

/**
 * Both fields are static, so every driver object behaves the same. The instance itself matters
 * only as the this reference handed to ConnectionHandle.init, and checkKnownProperty is inherited
 * from BaseDriver because neither this class nor any import declares it.
 */
public class AmazonMarketplaceDriver extends BaseDriver implements Driver {
    /**
     * Holds the same array object as ProductRegistry.aliases, not a copy, so alias matching sees
     * the registry's contents at call time; final fixes only the reference. The alias loops in
     * acceptsURL, connect and getPropertyInfo all start at index 1, so entry 0 is not tried as an
     * alias.
     */
    private static final String[] driverAliases = ProductRegistry.aliases;

    /**
     * Public, mutable and shared by every thread and connection. connect reads it for each new
     * connection and stores it under rtk only when the merged settings at that point hold no rtk
     * or an empty one, so an rtk from the configuration or the copied definitions takes
     * precedence.
     */
    public static String runtimeKey;

    /**
     * The implicit super() call into BaseDriver is the only work done on construction; no instance
     * state is prepared.
     */
    public AmazonMarketplaceDriver() throws SQLException {
    }

    /**
     * Answers only from the URL text and one global setting, without reading configuration, so it
     * is cheap enough for DriverManager to call on every registered driver. connect relies on it
     * as its first gate.
     */
    @Override
    public boolean acceptsURL(String url) throws SQLException { 
        // Read on every call rather than cached, so changing the setting affects the next URL
        // check. Boolean.parseBoolean gives true only for the text true in any case; anything
        // else, including a missing setting, leaves the short prefix accepted.
        boolean cdataPrefixOnly = Boolean.parseBoolean(ConfigReader.getSetting("cdata.jdbc.useCDataPrefixOnly","false"));
        
        // Null and empty URLs return false before toLowerCase, so probing with a blank URL gets a
        // plain no instead of a NullPointerException.
        if (url == null || url.isEmpty()) {
            return false;
        }

        // Matching is case-insensitive. For example, JDBC:AmazonMarketplace:SellerId=1 lower-cases
        // to jdbc:amazonmarketplace:sellerid=1 and passes the short-prefix test below.
        String lowercaseUrl = url.toLowerCase();

        // The long prefix is accepted in every case, while the short prefix depends on the
        // prefix-only setting. With the setting true, jdbc:amazonmarketplace:x falls through to
        // the alias loop and, lacking an alias, is rejected.
        if (lowercaseUrl.startsWith("jdbc:cdata:amazonmarketplace:") ||
            !cdataPrefixOnly && lowercaseUrl.startsWith("jdbc:amazonmarketplace:")) {
            return true;
        }

        // Check if the URL matches any of the registered aliases
        for (int i = 1; i < driverAliases.length; i++) {
            // An alias form is the alias, a colon, then either prefix. Unlike the bare short
            // prefix, the alias plus short-prefix form is accepted even when the prefix-only
            // setting is true.
            if (lowercaseUrl.startsWith(driverAliases[i] + ":" + "jdbc:cdata:amazonmarketplace:") ||
                lowercaseUrl.startsWith(driverAliases[i] + ":" + "jdbc:amazonmarketplace:")) {
                return true;
            }
        }

        // Reached for any non-empty URL that matched neither a direct prefix nor an alias form,
        // including URLs for other drivers.
        return false; 
    }

    /**
     * Builds a fresh list on each call, so no caller shares or alters another's copy. connect uses
     * it twice: once to widen the validation set, and once to copy any of these keys that the
     * caller supplied. Entries are already lower case with no spaces or underscores, matching the
     * normalised keys they are compared with. serialization.format keeps its dot because
     * normalisation strips only spaces and underscores.
     */
    private static ArrayList<String> getExtraPropertyNames(){
        ArrayList<String> extraPropertyNames = new ArrayList<String>();
        extraPropertyNames.add("allownormalizebitasbool");
        extraPropertyNames.add("allowreadonlycolumnsinupdate");
        extraPropertyNames.add("appendzerosuffixtodecimal");
        extraPropertyNames.add("booleanasbit");
        extraPropertyNames.add("booleancolumnsize");
        extraPropertyNames.add("cachecommandtimeout");
        extraPropertyNames.add("cachedbhaspoolingenabled");
        extraPropertyNames.add("cacheoptions");
        extraPropertyNames.add("cacheschema");
        extraPropertyNames.add("cachestatusconnection");
        extraPropertyNames.add("cachestatusprovider");
        extraPropertyNames.add("cachetransactionsize");
        extraPropertyNames.add("charset");
        extraPropertyNames.add("checkpromptmode");
        extraPropertyNames.add("class");
        extraPropertyNames.add("clientculture");
        extraPropertyNames.add("connecttimeout");
        extraPropertyNames.add("contentbidiformatstr");
        extraPropertyNames.add("convertdatetimetogmt");
        extraPropertyNames.add("culture");
        extraPropertyNames.add("customizeddefaultcatalogname");
        extraPropertyNames.add("customizeddefaultschemaname");
        extraPropertyNames.add("customizedlog");
        extraPropertyNames.add("database");
        extraPropertyNames.add("datestringformat");
        extraPropertyNames.add("datetimestringformat");
        extraPropertyNames.add("dbtable");
        extraPropertyNames.add("decimalroundingmode");
        extraPropertyNames.add("defaultbinarysize");
        extraPropertyNames.add("defaultcolumnsize");
        extraPropertyNames.add("defaultdecimalprecision");
        extraPropertyNames.add("defaultdecimalscale");
        extraPropertyNames.add("defaultlongvarcharcolumnsize");
        extraPropertyNames.add("defaulttimestampscale");
        extraPropertyNames.add("disabletelemetry");
        extraPropertyNames.add("driver");
        extraPropertyNames.add("driverconfigonly");
        extraPropertyNames.add("emptydatevalue");
        extraPropertyNames.add("enabledscripttypes");
        extraPropertyNames.add("enableexecspschemaonlyquery");
        extraPropertyNames.add("enableloosecriteriaevaluation");
        extraPropertyNames.add("enablemultipesyncs");
        extraPropertyNames.add("enablepowerbicriteriamodifier");
        extraPropertyNames.add("encalgo");
        extraPropertyNames.add("enciv");
        extraPropertyNames.add("enckey");
        extraPropertyNames.add("enckeylen");
        extraPropertyNames.add("excludeembeddedschemas");
        extraPropertyNames.add("executestoredprocforschema");
        extraPropertyNames.add("fetchsize");
        extraPropertyNames.add("hideconnectionstringinlog");
        extraPropertyNames.add("hidecustomerdatainexceptions");
        extraPropertyNames.add("hideproperties");
        extraPropertyNames.add("httpversion");
        extraPropertyNames.add("identifierquotestring");
        extraPropertyNames.add("ignoretypeerrors");
        extraPropertyNames.add("ignoretypes");
        extraPropertyNames.add("includespresultcolumns");
        extraPropertyNames.add("includesynonyms");
        extraPropertyNames.add("invariantdecimalstring");
        extraPropertyNames.add("jar");
        extraPropertyNames.add("javatruststorepassword");
        extraPropertyNames.add("javatruststorepath");
        extraPropertyNames.add("javatruststoreprovider");
        extraPropertyNames.add("javatruststoretype");
        extraPropertyNames.add("jdbcdriverclassname");
        extraPropertyNames.add("jdbcurl");
        extraPropertyNames.add("logprefix");
        extraPropertyNames.add("maxbinarysize");
        extraPropertyNames.add("maxkeycolumnsize");
        extraPropertyNames.add("maxprecision");
        extraPropertyNames.add("maxthreads");
        extraPropertyNames.add("metadatabidiformatstr");
        extraPropertyNames.add("metadatasources");
        extraPropertyNames.add("minimumdatetime");
        extraPropertyNames.add("oauthencryptkey");
        extraPropertyNames.add("oauthgranttype");
        extraPropertyNames.add("oauthrefreshcontext");
        extraPropertyNames.add("odadriverclass");
        extraPropertyNames.add("odajndiname");
        extraPropertyNames.add("odapassword");
        extraPropertyNames.add("odapropertyconfigid");
        extraPropertyNames.add("odaurl");
        extraPropertyNames.add("odauser");
        extraPropertyNames.add("oemkey");
        extraPropertyNames.add("password");
        extraPropertyNames.add("platformsslvalidatormode");
        extraPropertyNames.add("pli");
        extraPropertyNames.add("preferreddateformats");
        extraPropertyNames.add("preferredtimeformats");
        extraPropertyNames.add("preloaddatalocation");
        extraPropertyNames.add("prompt");
        extraPropertyNames.add("providerpermissions");
        extraPropertyNames.add("pwd");
        extraPropertyNames.add("query");
        extraPropertyNames.add("querycache");
        extraPropertyNames.add("queryenginemode");
        extraPropertyNames.add("refreshmetadataonschemadiscovery");
        extraPropertyNames.add("remarksreporting");
        extraPropertyNames.add("replaceinvaliddateswithnull");
        extraPropertyNames.add("replaceinvalidvalueswithnull");
        extraPropertyNames.add("replicateignoredeletederrors");
        extraPropertyNames.add("replicateinterval");
        extraPropertyNames.add("replicatestartdate");
        extraPropertyNames.add("reportmetadataexceptions");
        extraPropertyNames.add("returncatalog");
        extraPropertyNames.add("returnschema");
        extraPropertyNames.add("returnviewsastables");
        extraPropertyNames.add("schemacacheduration");
        extraPropertyNames.add("scope");
        extraPropertyNames.add("selectmethod");
        extraPropertyNames.add("serialization.format");
        extraPropertyNames.add("setbigstringtryclob");
        extraPropertyNames.add("sqldbmsname");
        extraPropertyNames.add("sslcert");
        extraPropertyNames.add("supportaccesslinkedmode");
        extraPropertyNames.add("supportenhancedsql");
        extraPropertyNames.add("supportnativedatatype");
        extraPropertyNames.add("supportscatalogsintabledefinitions");
        extraPropertyNames.add("supportsschemasintabledefinitions");
        extraPropertyNames.add("testpooledconnection");
        extraPropertyNames.add("throwskeynotfound");
        extraPropertyNames.add("timestringformat");
        extraPropertyNames.add("tokenstorecontext");
        extraPropertyNames.add("transactionasbatch");
        extraPropertyNames.add("uid");
        extraPropertyNames.add("url");
        extraPropertyNames.add("usecacheinaccesslinkedmode");
        extraPropertyNames.add("usecolumnlabelascolumnname");
        extraPropertyNames.add("useinternalsecurityapi");
        extraPropertyNames.add("useplatformsslvalidator");
        extraPropertyNames.add("user");
        extraPropertyNames.add("useragent");
        extraPropertyNames.add("userid");
        extraPropertyNames.add("username");
        extraPropertyNames.add("userviewsschemaname");
        extraPropertyNames.add("validatestoredprocedureparameters");
        extraPropertyNames.add("webservertimeout");
        // The result is a mutable ArrayList; connect only iterates it and adds its entries to a
        // set, so order has no effect there.
        return extraPropertyNames;
    }

    /**
     * Produces a live connection in five steps: pick the URL form and remainder, merge supplied
     * properties (only when no connection is registered for the remainder), merge configuration
     * values over them, apply runtimeKey and the config-only flag, then build settings, the
     * connection and its handle. Returns null for URLs this driver does not own.
     */
    @Override
    public Connection connect(String url, Properties suppliedProperties) throws SQLException {
        // Returning null rather than throwing is the Driver contract for foreign URLs, letting
        // DriverManager move on to other registered drivers.
        if(!acceptsURL(url)) {
            return null;
        }
        // These are the lower-case, underscore-free names this product recognises. When validation
        // is on, every supplied or configured key is passed through checkKnownProperty against this
        // set.
        HashSet knownProperties = new HashSet(); 

        // Names here are compared only after normalisation, so a caller may write AWS Region,
        // AWS_Region or awsregion and still match awsregion.
        knownProperties.add("appid"); 
        knownProperties.add("autocache"); 
        knownProperties.add("awsaccesskey"); 
        knownProperties.add("awsregion"); 
        knownProperties.add("awsrolearn"); 
        knownProperties.add("awssecretkey"); 
        knownProperties.add("awssessiontoken"); 
        knownProperties.add("batchsize"); 
        knownProperties.add("browsableschemas"); 
        knownProperties.add("cacheconnection"); 
        knownProperties.add("cachedriver"); 
        knownProperties.add("cachelocation"); 
        knownProperties.add("cachemetadata"); 
        knownProperties.add("cachetolerance"); 
        knownProperties.add("callbackurl"); 
        knownProperties.add("connectionlifetime"); 
        knownProperties.add("connectonopen"); 
        knownProperties.add("credentialslocation"); 
        knownProperties.add("firewallpassword"); 
        knownProperties.add("firewallport"); 
        knownProperties.add("firewallserver"); 
        knownProperties.add("firewalltype"); 
        knownProperties.add("firewalluser"); 
        knownProperties.add("includereports"); 
        knownProperties.add("includerestricteddata"); 
        knownProperties.add("initiateoauth"); 
        knownProperties.add("location"); 
        knownProperties.add("logfile"); 
        knownProperties.add("logmodules"); 
        knownProperties.add("marketplace"); 
        knownProperties.add("maxlogfilecount"); 
        knownProperties.add("maxlogfilesize"); 
        knownProperties.add("maxrows"); 
        knownProperties.add("oauthaccesstoken"); 
        knownProperties.add("oauthappstatus"); 
        knownProperties.add("oauthclientid"); 
        knownProperties.add("oauthclientlocation"); 
        knownProperties.add("oauthclientsecret"); 
        knownProperties.add("oauthexpiresin"); 
        knownProperties.add("oauthrefreshtoken"); 
        knownProperties.add("oauthsettingslocation"); 
        knownProperties.add("oauthtokentimestamp"); 
        knownProperties.add("oauthverifier"); 
        knownProperties.add("offline"); 
        knownProperties.add("other"); 
        knownProperties.add("poolidletimeout"); 
        knownProperties.add("poolmaxsize"); 
        knownProperties.add("poolminsize"); 
        knownProperties.add("poolwaittime"); 
        knownProperties.add("procedurepooling"); 
        knownProperties.add("proxyauthscheme"); 
        knownProperties.add("proxyautodetect"); 
        knownProperties.add("proxyexceptions"); 
        knownProperties.add("proxypassword"); 
        knownProperties.add("proxyport"); 
        knownProperties.add("proxyserver"); 
        knownProperties.add("proxyssltype"); 
        knownProperties.add("proxyuser"); 
        knownProperties.add("pseudocolumns"); 
        knownProperties.add("readonly"); 
        knownProperties.add("reporttypes"); 
        knownProperties.add("rowscandepth"); 
        knownProperties.add("rtk"); 
        knownProperties.add("schema"); 
        knownProperties.add("sellerid"); 
        knownProperties.add("sslservercert"); 
        knownProperties.add("tables"); 
        knownProperties.add("timeout"); 
        knownProperties.add("typedetectionscheme"); 
        knownProperties.add("useconnectionpooling"); 
        knownProperties.add("userdefinedviews"); 
        knownProperties.add("usesandbox"); 
        knownProperties.add("usesimplenames"); 
        knownProperties.add("verbosity"); 
        knownProperties.add("views"); 

        // Extra names join the validation set so that keys such as jdbcurl or fetchsize pass
        // validation even though the product list above omits them. The HashSet absorbs any name
        // that appears in both lists.
        ArrayList<String> extraPropertyNames = getExtraPropertyNames();
        for (String extraPropertyName : extraPropertyNames) {
            knownProperties.add(extraPropertyName);
        }

        // Stays null unless an alias URL supplies product definitions. Later code uses that null
        // to fall back to the generic jdbc definitions and to switch to the required-only copy
        // rule.
        PropertyDefinitions properties = null;
        // Stays empty when the URL is only a bare prefix. jdbc:amazonmarketplace: has no
        // remainder, fails both length tests, finds no alias, and leaves connectTo as an empty
        // string for the lookups below.
        String connectTo = "";
        boolean configOnly = false;

        // The config: form is tested before the plain long prefix because it also starts with that
        // prefix. Only the long prefix has this variant, and it sets configOnly, which later adds
        // driverconfigonly=true. For example, the long prefix followed by
        // config:Schema=VendorCentral yields connectTo Schema=VendorCentral.
        if (url.toLowerCase().startsWith("jdbc:cdata:amazonmarketplace:config:")) {
            connectTo = url.substring("jdbc:cdata:amazonmarketplace:config:".length());
            configOnly = true;
        } else if (url.toLowerCase().startsWith("jdbc:cdata:amazonmarketplace:") && url.length() > "jdbc:cdata:amazonmarketplace:".length()) {
            connectTo = url.substring("jdbc:cdata:amazonmarketplace:".length());
        } else if (url.toLowerCase().startsWith("jdbc:amazonmarketplace:") && url.length() > "jdbc:amazonmarketplace:".length()) {
            connectTo = url.substring("jdbc:amazonmarketplace:".length());
        } else {
            String lowercaseUrl = url.toLowerCase();
            // Each alias is tried with the short form first and then the long form, and the first
            // alias that matches ends the loop. Its own definitions are loaded into properties,
            // which also makes setByUser true below.
            for (int i = 1; i < driverAliases.length; i++) {
                String aliasPrefix = driverAliases[i] + ":" + "jdbc:amazonmarketplace:";
                String aliasLongPrefix = driverAliases[i] + ":" + "jdbc:cdata:amazonmarketplace:";
                if (lowercaseUrl.startsWith(aliasPrefix)) {
                    // The remainder is cut from the original url using the prefix's length, so the
                    // caller's casing is kept in connectTo even though the prefix test used the
                    // lower-cased copy.
                    connectTo = url.substring(aliasPrefix.length());
                    properties = ProductRegistry.findDefinitions(driverAliases[i]);
                    break;
                }
                if (lowercaseUrl.startsWith(aliasLongPrefix)) {
                    connectTo = url.substring(aliasLongPrefix.length());
                    properties = ProductRegistry.findDefinitions(driverAliases[i]);
                    break;
                }
            }
        }

        // Validation is on by default. A novalidation: marker at the start of the remainder turns
        // it off for both supplied and configuration keys and is removed before further use. For
        // example, jdbc:amazonmarketplace:novalidation:SellerId=A1 gives connectTo SellerId=A1
        // with validateProps false. The test is case-sensitive, so NoValidation: stays part of
        // connectTo.
        boolean validateProps = true;
        if (connectTo.startsWith("novalidation:")) {
            validateProps = false;
            connectTo = connectTo.substring("novalidation:".length());
        }
        // Each of the three maps has its own role. connectProperties holds normalised supplied
        // keys for copyProperty lookups and ConnectionHandle.init. connProperties is the merged
        // map handed to createSettings. settableProperties collects every supplied and
        // configuration value, without defaults, and goes to createSettings alongside the merged
        // map.
        Properties connectProperties = new Properties();
        Hashtable connProperties = new Hashtable();
        Hashtable settableProperties = new Hashtable();
        // Supplied Properties are processed only when ConnectionManager has no connection
        // registered under connectTo. Otherwise this block is skipped, connectProperties stays
        // empty for init, and only configuration values and runtimeKey reach the settings.
        if (ConnectionManager.getInstance().findConnection(connectTo) == null) {
               
            // Properties iteration order is unspecified. When two supplied keys normalise to the
            // same name, as Seller Id and seller_id both become sellerid, which value survives
            // depends on that order.
            for (Iterator i = suppliedProperties.keySet().iterator(); i.hasNext();) {
                String key = (String)i.next();
                // Spaces are stripped and case folded before the _persist_ test, so the test is
                // case-insensitive. For example, _PERSIST_Token becomes _persist_token and keeps
                // its underscores.
                String effectiveKey = key.replace(" ", "").toLowerCase();

                // Keys with the _persist_ prefix are stored as they are after that step and bypass
                // validation. All other keys lose their underscores, so AWS_Region becomes
                // awsregion before the known-name check.
                if (!effectiveKey.startsWith("_persist_")) {
                    effectiveKey = effectiveKey.replace("_", "");

                    if (validateProps) {
                        // The set passed here is the product list plus the extra names, all in
                        // normalised form, so the check compares like with like.
                        checkKnownProperty(knownProperties, effectiveKey.toLowerCase());
                    }
                }
                // Values keep their original objects. An InputStream supplied by the caller
                // therefore reaches connectProperties intact, where copyProperty and putProperty
                // can pass it through without calling toString.
                connectProperties.put(effectiveKey, suppliedProperties.get(key));
                settableProperties.put(effectiveKey, suppliedProperties.get(key));

                // Supplied values are copied straight into connProperties only for alias URLs; on
                // the other forms settableProperties takes them to the connection's settings.
                if (properties != null) {
                    putProperty(connProperties, effectiveKey, connectProperties.get(effectiveKey));
                }
            }
            // setByUser is true only for alias URLs, whose definitions were found while parsing
            // the URL. The generic jdbc definitions loaded next set it to false.
            boolean setByUser = true;
            if (properties == null) {
                properties = ProductRegistry.findDefinitions("jdbc");
                setByUser = false;
            }
            // This check sits outside the try block below, so the exception reaches the caller as
            // a plain SQLException without passing through ConnectionHelper.toSqlException.
            if (properties == null) {
                throw new SQLException("No property definitions found for product: jdbc");
            }
            // hasNext is the only call in the loop that can move it forward, so it steps to the
            // next definition, and getField reads the current one: field 0 is the name and field 3
            // the default. The condition equals setByUser or isRequired, written with a
            // non-short-circuit &, so isRequired runs for every definition. Alias definitions are
            // all copied; from the jdbc definitions only required ones are copied, so an optional
            // property that was neither supplied nor copied gets no default here.
            while (properties.hasNext()) {
                if (!(!setByUser & !properties.isRequired()))
                    copyProperty(connProperties, properties.getField(0), connectProperties, properties.getField(0).toLowerCase(), properties.getField(3));
            }
            // Extra names are copied with a null default, so they enter connProperties only when
            // the caller supplied them. Stream values among them keep their object form through
            // copyProperty.
            for (String extraPropertyName : extraPropertyNames) {
                copyProperty(connProperties, extraPropertyName, connectProperties, extraPropertyName.toLowerCase(), null);
            }
        }

        try {
            // Everything from here runs whether or not supplied properties were merged. readConfig
            // maps connectTo to a connection string, and ConnectionStringParser splits it into a
            // Hashtable of keys and string values.
            String connectionString = ConnectionHelper.readConfig(connectTo);
            Hashtable h = ConnectionStringParser.parse(connectionString);
            Enumeration keyEnum = h.keys();
            while (keyEnum.hasMoreElements()) {
                String key = (String) keyEnum.nextElement();
                // Values are trimmed, and the key is normalised below the same way as supplied
                // keys. For example, an entry Seller Id with value  A1  becomes sellerid mapped to
                // A1. The cast assumes the parser stores String values.
                String value = ((String) h.get(key)).trim();
                String effectiveKey = key.replace(" ", "").toLowerCase();

                if (!effectiveKey.startsWith("_persist_")) {
                    effectiveKey = effectiveKey.replace("_", "");

                    if (validateProps) {
                        checkKnownProperty(knownProperties, effectiveKey.toLowerCase());
                    }
                }

                // Configuration values are written after the supplied ones and overwrite them
                // under the same normalised key. Supplied Timeout=30 with a remainder of
                // Timeout=90 leaves timeout=90 in both maps.
                connProperties.put(effectiveKey, value);
                settableProperties.put(effectiveKey, value);
            } 
            // Checked after the configuration merge, so an rtk from the URL remainder or the
            // copied definitions is kept. An empty string counts as missing, and a null runtimeKey
            // leaves rtk untouched.
            if (runtimeKey!=null){
                if (connProperties.get("rtk")==null || connProperties.get("rtk").toString().isEmpty())
                connProperties.put("rtk",runtimeKey);
            }
            // Written last, so it overrides any driverconfigonly value from supplied or
            // configuration keys. The key is lower-cased to match the normalised form used
            // everywhere else.
            if (configOnly) { connProperties.put("DriverConfigOnly".toLowerCase(), "true"); }
            // The settings receive the merged map, the raw-value map and the unparsed connection
            // string together, under the fixed label JDBC Driver.
            ConnectionSettings settings = (ConnectionSettings) ConnectionManager.getInstance().createSettings("JDBC Driver", connectionString, connProperties, settableProperties);
            AmazonMarketplaceConnection conn = new AmazonMarketplaceConnection(settings);
            // The handle is initialised with this driver and the normalised supplied properties,
            // and it records the full original URL, including any alias, config: or novalidation:
            // part. The method still returns conn itself, not the handle.
            ConnectionHandle ch = (ConnectionHandle) ConnectionHelper.wrapConnection(conn);
            ch.init(this, connectProperties);
            ch.setConnectionString(url);
            // ConnectOnOpen checks the connection's access to the API at once (the Brand Analytics access probe).
            if (conn.getBoolean("ConnectOnOpen", false)) ServiceRequest.run(new BrandAnalyticsRequest(), conn);

            return conn;
        } catch (Exception e) {
            // Any failure in reading, parsing, building settings or the open-time probe is
            // converted by ConnectionHelper.toSqlException, so callers see SQLException for all of
            // them.
            throw ConnectionHelper.toSqlException(e);
        }
    }

    /**
     * The version numbers are constants and are not derived from configuration or definitions.
     */
    @Override
    public int getMajorVersion() {
        return 26;
    }

    @Override
    public int getMinorVersion() {
        return 0;
    }

    /**
     * Describes connection properties for tools. An alias URL gets its product definitions
     * directly. Any other URL gets a fixed list whose values come, in order of precedence, from
     * the parsed configuration, then the given props, then built-in defaults.
     */
    @Override
    public DriverPropertyInfo[] getPropertyInfo(String url, Properties props) throws SQLException {
        // A null props is replaced by an empty one so the getProperty lookups below can run
        // without null checks.
        if(props==null) {
            props = new Properties();
        }
        // The given names are normalised as connect does (spaces out, lower case): the blocks below read "schema".
        Properties given = new Properties();
        // Unlike connect, this step keeps underscores, so a given key Seller_Id becomes seller_id
        // and does not match the sellerid lookup used below, which then falls back to its default.
        for (Object key : props.keySet()) given.put(key.toString().replace(" ", "").toLowerCase(), props.get(key));
        props = given;

        // The remainder is extracted by the same prefix rules as connect. An alias match returns
        // at once with the alias definitions and ignores props.
        String connectTo = "";
        if (url.toLowerCase().startsWith("jdbc:cdata:amazonmarketplace:") && url.length() > "jdbc:cdata:amazonmarketplace:".length()) {
            connectTo = url.substring("jdbc:cdata:amazonmarketplace:".length());
        } else if (url.toLowerCase().startsWith("jdbc:amazonmarketplace:") && url.length() > "jdbc:amazonmarketplace:".length()) {
            connectTo = url.substring("jdbc:amazonmarketplace:".length());
        } else {
            String lowercaseUrl = url.toLowerCase();
            for (int i = 1; i < driverAliases.length; i++) {
                if (lowercaseUrl.startsWith(driverAliases[i] + ":" + "jdbc:amazonmarketplace:") || lowercaseUrl.startsWith(driverAliases[i] + ":" + "jdbc:cdata:amazonmarketplace:")) {
                    return getPropertyInfoFromDefinitions(ProductRegistry.findDefinitions(driverAliases[i]));
                }
            }
        }

        Hashtable properties = new Hashtable();
        // Configuration is read only for URLs that begin with one of the two prefixes in exactly
        // this lower case. Alias URLs have already returned, and any other URL leaves the table
        // empty, so only props and defaults apply.
        if(url != null && (url.startsWith("jdbc:amazonmarketplace:") || url.startsWith("jdbc:cdata:amazonmarketplace:"))){
            try{
                properties = ConnectionStringParser.parse(ConnectionHelper.readConfig(connectTo));
            }catch(Exception e){
                // Read or parse failures surface as SQLException through toSqlException, the same
                // conversion connect uses.
                throw ConnectionHelper.toSqlException(e);
            }
        }

        // Keyed by normalised name. Each entry starts as a non-required ProviderProperty that
        // carries the configuration's own key spelling and trimmed value, and a matching block
        // below completes it. Entries that match no block do not appear in the result.
        Hashtable connProperties = new Hashtable();

        Enumeration keyEnum = properties.keys();
        while(keyEnum.hasMoreElements()){
            String key = (String) keyEnum.nextElement();
            String value = ((String) properties.get(key)).trim();
            // Keys have spaces removed and are lowercased, as in connect, so a config entry
            // "SellerId" replaces the hard-coded entry "sellerid" below.
            connProperties.put(key.replace(" ", "").toLowerCase(), new ProviderProperty(key, value, false, null, null));
        }
        // Each block below has the same shape. It sets the display name, the value from props or a
        // default, the description and the comma-separated choices, then either completes a
        // configuration entry or creates a new ProviderProperty. The returned array follows the
        // order of the blocks.
        List<ProviderProperty> propList = new ArrayList<ProviderProperty>();
        String category = ""; 
        String subcat = ""; 
        String order = ""; 
        String aliases = null; 
        int    beta = 0; 
        String unused = ""; 
        String name = "Schema"; 
        // props keys were normalised above, so a given Schema or schema both answer this
        // lower-case lookup. A missing value falls back to SellerCentral.
        String value = props.getProperty("schema", "SellerCentral"); 
        String desc = "The type of schema to use."; 
        String values = "SellerCentral,VendorCentral"; 
        // Splitting gives two entries, SellerCentral and VendorCentral, which become a fixed
        // choice list. A comma-free string would give one element, and one-element arrays are
        // reported as no choices.
        String choices[] = values.split(","); 
        boolean required = true; 
        ProviderProperty property;
        String propKey = name.toLowerCase();
        // If the configuration named this property, its entry is reused: the value stays, while
        // name, description, required and choices are replaced. For example, configuration
        // schema=VendorCentral together with props schema=SellerCentral reports VendorCentral
        // under the name Schema.
        if(connProperties.containsKey(propKey)) {
            property = (ProviderProperty)connProperties.get(propKey);
            property.description = desc;
            property.name = name;
            property.required = required;
            property.choices = choices.length == 1 ? null : choices;
        } else {
            // Without a configuration entry, a new ProviderProperty takes the props value or the
            // default.
            property = new ProviderProperty(name, value, required, desc, choices.length == 1 ? null : choices);
        }
        propList.add(property);
        name = "Marketplace";
        // Defaults to United States, which is also the last name in the choice list below.
        value = props.getProperty("marketplace", "United States");
        desc = "The Marketplace region that you are registered to sell in.";
        // The concatenated pieces join into one string before splitting. The break inside United
        // States is rejoined, giving 22 names, and Saudi Arabia keeps its inner space because only
        // commas split.
        values = "Australia,Belgium,Brazil,Canada,Egypt,France,Germany,India,Ireland,Italy,Japan,Mexico," + 
            "Netherlands,Poland,Saudi Arabia,Singapore,Spain,Sweden,Turkey,United Arab Emirates,United Kingdom,United Stat" + 
            "es";
        choices = values.split(",");
        required = true;
        propKey = name.toLowerCase();
        if(connProperties.containsKey(propKey)) {
            property = (ProviderProperty)connProperties.get(propKey);
            property.description = desc;
            property.name = name;
            property.required = required;
            property.choices = choices.length == 1 ? null : choices;
        } else {
            property = new ProviderProperty(name, value, required, desc, choices.length == 1 ? null : choices);
        }
        propList.add(property);
        // AWSRoleARN is marked required yet defaults to an empty string, so a tool shows a
        // required field with no value until props or the configuration supply one.
        name = "AWSRoleARN";
        value = props.getProperty("awsrolearn", "");
        desc = "The Amazon Resource Name of the role to use when authenticating.";
        values = "";
        // Splitting an empty string gives a single empty element, so choices is reported as null,
        // meaning free text rather than a pick list.
        choices = values.split(",");
        required = true;
        propKey = name.toLowerCase();
        if(connProperties.containsKey(propKey)) {
            property = (ProviderProperty)connProperties.get(propKey);
            property.description = desc;
            property.name = name;
            property.required = required;
            property.choices = choices.length == 1 ? null : choices;
        } else {
            property = new ProviderProperty(name, value, required, desc, choices.length == 1 ? null : choices);
        }
        propList.add(property);
        // AppId is optional with an empty default. Like most names here, it is lower-cased to
        // appid for both the props lookup and the configuration match.
        name = "AppId";
        value = props.getProperty("appid", "");
        desc = "Application Id for Selling Partner app you created.";
        values = "";
        choices = values.split(",");
        required = false;
        propKey = name.toLowerCase();
        if(connProperties.containsKey(propKey)) {
            property = (ProviderProperty)connProperties.get(propKey);
            property.description = desc;
            property.name = name;
            property.required = required;
            property.choices = choices.length == 1 ? null : choices;
        } else {
            property = new ProviderProperty(name, value, required, desc, choices.length == 1 ? null : choices);
        }
        propList.add(property);
        name = "AWSSessionToken";
        value = props.getProperty("awssessiontoken", "");
        desc = "AWS Session Token for Selling Partner app you created.";
        values = "";
        choices = values.split(",");
        required = false;
        propKey = name.toLowerCase();
        if(connProperties.containsKey(propKey)) {
            property = (ProviderProperty)connProperties.get(propKey);
            property.description = desc;
            property.name = name;
            property.required = required;
            property.choices = choices.length == 1 ? null : choices;
        } else {
            property = new ProviderProperty(name, value, required, desc, choices.length == 1 ? null : choices);
        }
        propList.add(property);
        name = "AWSAccessKey";
        // Values for keys and tokens from props or the configuration are copied into the returned
        // DriverPropertyInfo.value as they are, like any other property.
        value = props.getProperty("awsaccesskey", "");
        desc = "Your AWS access key.";
        values = "";
        choices = values.split(",");
        required = false;
        propKey = name.toLowerCase();
        if(connProperties.containsKey(propKey)) {
            property = (ProviderProperty)connProperties.get(propKey);
            property.description = desc;
            property.name = name;
            property.required = required;
            property.choices = choices.length == 1 ? null : choices;
        } else {
            property = new ProviderProperty(name, value, required, desc, choices.length == 1 ? null : choices);
        }
        propList.add(property);
        name = "AWSSecretKey";
        value = props.getProperty("awssecretkey", "");
        desc = "Your AWS secret key.";
        values = "";
        choices = values.split(",");
        required = false;
        propKey = name.toLowerCase();
        if(connProperties.containsKey(propKey)) {
            property = (ProviderProperty)connProperties.get(propKey);
            property.description = desc;
            property.name = name;
            property.required = required;
            property.choices = choices.length == 1 ? null : choices;
        } else {
            property = new ProviderProperty(name, value, required, desc, choices.length == 1 ? null : choices);
        }
        propList.add(property);
        name = "IncludeRestrictedData";
        // Boolean-valued properties carry no choice list. The empty values string yields null
        // choices, so false is only a default, not an enforced set of options.
        value = props.getProperty("includerestricteddata", "false");
        desc = "Determines if Restricted Data Tokens (RDT) should be used to retrieve Personally Identifiable Information (PII)" + 
            ".";
        values = "";
        choices = values.split(",");
        required = false;
        propKey = name.toLowerCase();
        if(connProperties.containsKey(propKey)) {
            property = (ProviderProperty)connProperties.get(propKey);
            property.description = desc;
            property.name = name;
            property.required = required;
            property.choices = choices.length == 1 ? null : choices;
        } else {
            property = new ProviderProperty(name, value, required, desc, choices.length == 1 ? null : choices);
        }
        propList.add(property);
        // UseSandbox follows the same boolean pattern, with a default of false given as text.
        name = "UseSandbox";
        value = props.getProperty("usesandbox", "false");
        desc = "A boolean determining if the connection should be made to the Selling Partner sandbox account.";
        values = "";
        choices = values.split(",");
        required = false;
        propKey = name.toLowerCase();
        if(connProperties.containsKey(propKey)) {
            property = (ProviderProperty)connProperties.get(propKey);
            property.description = desc;
            property.name = name;
            property.required = required;
            property.choices = choices.length == 1 ? null : choices;
        } else {
            property = new ProviderProperty(name, value, required, desc, choices.length == 1 ? null : choices);
        }
        propList.add(property);
        name = "AWSRegion";
        // Defaults to NORTHERNVIRGINIA, one of the listed choices. The string pieces break inside
        // IRELAND and GOVCLOUDWEST and are joined back before splitting, so those names stay
        // whole.
        value = props.getProperty("awsregion", "NORTHERNVIRGINIA");
        desc = "The hosting region for your Amazon Web Services.";
        values = "OHIO,NORTHERNVIRGINIA,NORTHERNCALIFORNIA,OREGON,CAPETOWN,HONGKONG,TAIPEI,HYDERABAD,JAKARTA,MALAYSIA" + 
            ",MELBOURNE,MUMBAI,OSAKA,SEOUL,SINGAPORE,SYDNEY,THAILAND,TOKYO,CENTRAL,CALGARY,BEIJING,NINGXIA,FRANKFURT,IR" + 
            "ELAND,LONDON,MILAN,PARIS,SPAIN,STOCKHOLM,ZURICH,TELAVIV,MEXICOCENTRAL,BAHRAIN,UAE,SAOPAULO,GOVCLOUDEAST,GO" + 
            "VCLOUDWEST,ISOLATEDUSEAST,ISOLATEDUSEASTB,ISOLATEDUSEASTF,ISOLATEDUSSOUTHF,ISOLATEDUSWEST,ISOLATEDEUWEST";
        choices = values.split(",");
        required = false;
        propKey = name.toLowerCase();
        if(connProperties.containsKey(propKey)) {
            property = (ProviderProperty)connProperties.get(propKey);
            property.description = desc;
            property.name = name;
            property.required = required;
            property.choices = choices.length == 1 ? null : choices;
        } else {
            property = new ProviderProperty(name, value, required, desc, choices.length == 1 ? null : choices);
        }
        propList.add(property);
        name = "CredentialsLocation";
        // The default path starts with %APPDATA% and is returned as literal text; no environment
        // expansion happens in this method.
        value = props.getProperty("credentialslocation", "%APPDATA%\\CData\\AmazonMarketplace Data Provider\\CredentialsFil" + 
                "e.txt");
        desc = "The location of the settings file where temporary credentials are saved.";
        values = "";
        choices = values.split(",");
        required = false;
        propKey = name.toLowerCase();
        if(connProperties.containsKey(propKey)) {
            property = (ProviderProperty)connProperties.get(propKey);
            property.description = desc;
            property.name = name;
            property.required = required;
            property.choices = choices.length == 1 ? null : choices;
        } else {
            property = new ProviderProperty(name, value, required, desc, choices.length == 1 ? null : choices);
        }
        propList.add(property);
        name = "InitiateOAuth";
        // Three choices, OFF, REFRESH and GETANDREFRESH, with OFF as the default when neither
        // props nor the configuration name InitiateOAuth.
        value = props.getProperty("initiateoauth", "OFF");
        desc = "Specifies the process for obtaining or refreshing the OAuth access token, which maintains user access whil" + 
            "e an authenticated, authorized user is working.";
        values = "OFF,REFRESH,GETANDREFRESH";
        choices = values.split(",");
        required = false;
        propKey = name.toLowerCase();
        if(connProperties.containsKey(propKey)) {
            property = (ProviderProperty)connProperties.get(propKey);
            property.description = desc;
            property.name = name;
            property.required = required;
            property.choices = choices.length == 1 ? null : choices;
        } else {
            property = new ProviderProperty(name, value, required, desc, choices.length == 1 ? null : choices);
        }
        propList.add(property);
        name = "OAuthClientId";
        value = props.getProperty("oauthclientid", "");
        desc = "Specifies the client ID (also known as the consumer key) assigned to your custom OAuth application. This" + 
            " ID is required to identify the application to the OAuth authorization server during authentication.";
        values = "";
        choices = values.split(",");
        required = false;
        propKey = name.toLowerCase();
        if(connProperties.containsKey(propKey)) {
            property = (ProviderProperty)connProperties.get(propKey);
            property.description = desc;
            property.name = name;
            property.required = required;
            property.choices = choices.length == 1 ? null : choices;
        } else {
            property = new ProviderProperty(name, value, required, desc, choices.length == 1 ? null : choices);
        }
        propList.add(property);
        name = "OAuthClientSecret";
        value = props.getProperty("oauthclientsecret", "");
        desc = "Specifies the client secret assigned to your custom OAuth application. This confidential value is used t" + 
            "o authenticate the application to the OAuth authorization server. (Custom OAuth applications only.).";
        values = "";
        choices = values.split(",");
        required = false;
        propKey = name.toLowerCase();
        if(connProperties.containsKey(propKey)) {
            property = (ProviderProperty)connProperties.get(propKey);
            property.description = desc;
            property.name = name;
            property.required = required;
            property.choices = choices.length == 1 ? null : choices;
        } else {
            property = new ProviderProperty(name, value, required, desc, choices.length == 1 ? null : choices);
        }
        propList.add(property);
        // Each OAuth field here is optional and empty by default; whether any are needed together
        // is not checked by this method.
        name = "OAuthAccessToken";
        value = props.getProperty("oauthaccesstoken", "");
        desc = "Specifies the OAuth access token used to authenticate requests to the data source. This token is issued " + 
            "by the authorization server after a successful OAuth exchange.";
        values = "";
        choices = values.split(",");
        required = false;
        propKey = name.toLowerCase();
        if(connProperties.containsKey(propKey)) {
            property = (ProviderProperty)connProperties.get(propKey);
            property.description = desc;
            property.name = name;
            property.required = required;
            property.choices = choices.length == 1 ? null : choices;
        } else {
            property = new ProviderProperty(name, value, required, desc, choices.length == 1 ? null : choices);
        }
        propList.add(property);
        name = "OAuthSettingsLocation";
        value = props.getProperty("oauthsettingslocation", "%APPDATA%\\CData\\AmazonMarketplace Data Provider\\OAuthSetti" + 
                "ngs.txt");
        desc = "Specifies the location of the settings file where OAuth values are saved.";
        values = "";
        choices = values.split(",");
        required = false;
        propKey = name.toLowerCase();
        if(connProperties.containsKey(propKey)) {
            property = (ProviderProperty)connProperties.get(propKey);
            property.description = desc;
            property.name = name;
            property.required = required;
            property.choices = choices.length == 1 ? null : choices;
        } else {
            property = new ProviderProperty(name, value, required, desc, choices.length == 1 ? null : choices);
        }
        propList.add(property);
        name = "OAuthClientLocation";
        value = props.getProperty("oauthclientlocation", "%APPDATA%\\CData\\AmazonMarketplace Data Provider\\OAuthClient." + 
                "txt");
        desc = "The location of the settings file where the embedded application's OAuth credentials are saved. Alterna" + 
            "tively, this can be held in memory by specifying a value starting with memory://.";
        values = "";
        choices = values.split(",");
        required = false;
        propKey = name.toLowerCase();
        if(connProperties.containsKey(propKey)) {
            property = (ProviderProperty)connProperties.get(propKey);
            property.description = desc;
            property.name = name;
            property.required = required;
            property.choices = choices.length == 1 ? null : choices;
        } else {
            property = new ProviderProperty(name, value, required, desc, choices.length == 1 ? null : choices);
        }
        propList.add(property);
        name = "CallbackURL";
        value = props.getProperty("callbackurl", "");
        desc = "Identifies the URL users return to after authenticating to Amazon Marketplace via OAuth (Custom OAuth ap" + 
            "plications only).";
        values = "";
        choices = values.split(",");
        required = false;
        propKey = name.toLowerCase();
        if(connProperties.containsKey(propKey)) {
            property = (ProviderProperty)connProperties.get(propKey);
            property.description = desc;
            property.name = name;
            property.required = required;
            property.choices = choices.length == 1 ? null : choices;
        } else {
            property = new ProviderProperty(name, value, required, desc, choices.length == 1 ? null : choices);
        }
        propList.add(property);
        name = "OAuthAppStatus";
        // Two choices, Published and Draft, with Published as the default.
        value = props.getProperty("oauthappstatus", "Published");
        desc = "Specifies whether the specified SellingPartner OAuth App is in Draft status or Published Status.";
        values = "Published,Draft";
        choices = values.split(",");
        required = false;
        propKey = name.toLowerCase();
        if(connProperties.containsKey(propKey)) {
            property = (ProviderProperty)connProperties.get(propKey);
            property.description = desc;
            property.name = name;
            property.required = required;
            property.choices = choices.length == 1 ? null : choices;
        } else {
            property = new ProviderProperty(name, value, required, desc, choices.length == 1 ? null : choices);
        }
        propList.add(property);
        name = "OAuthVerifier";
        value = props.getProperty("oauthverifier", "");
        desc = "Specifies a verifier code returned from the OAuthAuthorizationURL ." + 
            " Used when authenticating to OAuth on a headless server, where a browser can\'t be launched. Requires both O" + 
            "AuthSettingsLocation and OAuthVerifier to be set.";
        values = "";
        choices = values.split(",");
        required = false;
        propKey = name.toLowerCase();
        if(connProperties.containsKey(propKey)) {
            property = (ProviderProperty)connProperties.get(propKey);
            property.description = desc;
            property.name = name;
            property.required = required;
            property.choices = choices.length == 1 ? null : choices;
        } else {
            property = new ProviderProperty(name, value, required, desc, choices.length == 1 ? null : choices);
        }
        propList.add(property);
        name = "OAuthRefreshToken";
        value = props.getProperty("oauthrefreshtoken", "");
        desc = "Specifies the OAuth refresh token used to request a new access token after the original has expired.";
        values = "";
        choices = values.split(",");
        required = false;
        propKey = name.toLowerCase();
        if(connProperties.containsKey(propKey)) {
            property = (ProviderProperty)connProperties.get(propKey);
            property.description = desc;
            property.name = name;
            property.required = required;
            property.choices = choices.length == 1 ? null : choices;
        } else {
            property = new ProviderProperty(name, value, required, desc, choices.length == 1 ? null : choices);
        }
        propList.add(property);
        // OAuthExpiresIn defaults to an empty string; the seconds value is kept as text and not
        // parsed here.
        name = "OAuthExpiresIn";
        value = props.getProperty("oauthexpiresin", "");
        desc = "Specifies the duration in seconds, of an OAuth Access Token\'s lifetime. The token can be reissued to kee" + 
            "p access alive as long as the user keeps working.";
        values = "";
        choices = values.split(",");
        required = false;
        propKey = name.toLowerCase();
        if(connProperties.containsKey(propKey)) {
            property = (ProviderProperty)connProperties.get(propKey);
            property.description = desc;
            property.name = name;
            property.required = required;
            property.choices = choices.length == 1 ? null : choices;
        } else {
            property = new ProviderProperty(name, value, required, desc, choices.length == 1 ? null : choices);
        }
        propList.add(property);
        // The timestamp is reported as whatever string was supplied, with an empty default; no
        // numeric conversion is made.
        name = "OAuthTokenTimestamp";
        value = props.getProperty("oauthtokentimestamp", "");
        desc = "Displays a Unix epoch timestamp in milliseconds that shows how long ago the current access token was cre" + 
            "ated.";
        values = "";
        choices = values.split(",");
        required = false;
        propKey = name.toLowerCase();
        if(connProperties.containsKey(propKey)) {
            property = (ProviderProperty)connProperties.get(propKey);
            property.description = desc;
            property.name = name;
            property.required = required;
            property.choices = choices.length == 1 ? null : choices;
        } else {
            property = new ProviderProperty(name, value, required, desc, choices.length == 1 ? null : choices);
        }
        propList.add(property);
        name = "SSLServerCert";
        value = props.getProperty("sslservercert", "");
        desc = "Specifies the certificate to be accepted from the server when connecting using TLS/SSL.";
        values = "";
        choices = values.split(",");
        required = false;
        propKey = name.toLowerCase();
        if(connProperties.containsKey(propKey)) {
            property = (ProviderProperty)connProperties.get(propKey);
            property.description = desc;
            property.name = name;
            property.required = required;
            property.choices = choices.length == 1 ? null : choices;
        } else {
            property = new ProviderProperty(name, value, required, desc, choices.length == 1 ? null : choices);
        }
        propList.add(property);
        name = "FirewallType";
        // Four choices, NONE, TUNNEL, SOCKS4 and SOCKS5, with NONE as the default.
        value = props.getProperty("firewalltype", "NONE");
        desc = "Specifies the protocol the provider uses to tunnel traffic through a proxy-based firewall.";
        values = "NONE,TUNNEL,SOCKS4,SOCKS5";
        choices = values.split(",");
        required = false;
        propKey = name.toLowerCase();
        if(connProperties.containsKey(propKey)) {
            property = (ProviderProperty)connProperties.get(propKey);
            property.description = desc;
            property.name = name;
            property.required = required;
            property.choices = choices.length == 1 ? null : choices;
        } else {
            property = new ProviderProperty(name, value, required, desc, choices.length == 1 ? null : choices);
        }
        propList.add(property);
        name = "FirewallServer";
        value = props.getProperty("firewallserver", "");
        desc = "Identifies the IP address, DNS name, or host name of a proxy used to traverse a firewall and relay user " + 
            "queries to network resources.";
        values = "";
        choices = values.split(",");
        required = false;
        propKey = name.toLowerCase();
        if(connProperties.containsKey(propKey)) {
            property = (ProviderProperty)connProperties.get(propKey);
            property.description = desc;
            property.name = name;
            property.required = required;
            property.choices = choices.length == 1 ? null : choices;
        } else {
            property = new ProviderProperty(name, value, required, desc, choices.length == 1 ? null : choices);
        }
        propList.add(property);
        name = "FirewallPort";
        // The default is the string 0. Values stay strings, with no numeric parsing or range check
        // in this method.
        value = props.getProperty("firewallport", "0");
        desc = "Specifies the TCP port to be used for a proxy-based firewall.";
        values = "";
        choices = values.split(",");
        required = false;
        propKey = name.toLowerCase();
        if(connProperties.containsKey(propKey)) {
            property = (ProviderProperty)connProperties.get(propKey);
            property.description = desc;
            property.name = name;
            property.required = required;
            property.choices = choices.length == 1 ? null : choices;
        } else {
            property = new ProviderProperty(name, value, required, desc, choices.length == 1 ? null : choices);
        }
        propList.add(property);
        name = "FirewallUser";
        value = props.getProperty("firewalluser", "");
        desc = "Identifies the user ID of the account authenticating to a proxy-based firewall.";
        values = "";
        choices = values.split(",");
        required = false;
        propKey = name.toLowerCase();
        if(connProperties.containsKey(propKey)) {
            property = (ProviderProperty)connProperties.get(propKey);
            property.description = desc;
            property.name = name;
            property.required = required;
            property.choices = choices.length == 1 ? null : choices;
        } else {
            property = new ProviderProperty(name, value, required, desc, choices.length == 1 ? null : choices);
        }
        propList.add(property);
        name = "FirewallPassword";
        value = props.getProperty("firewallpassword", "");
        desc = "Specifies the password of the user account authenticating to a proxy-based firewall.";
        values = "";
        choices = values.split(",");
        required = false;
        propKey = name.toLowerCase();
        if(connProperties.containsKey(propKey)) {
            property = (ProviderProperty)connProperties.get(propKey);
            property.description = desc;
            property.name = name;
            property.required = required;
            property.choices = choices.length == 1 ? null : choices;
        } else {
            property = new ProviderProperty(name, value, required, desc, choices.length == 1 ? null : choices);
        }
        propList.add(property);
        name = "ProxyAutoDetect";
        // The default is written False with a capital F, unlike false in other blocks; the text is
        // reported exactly as written.
        value = props.getProperty("proxyautodetect", "False");
        desc = "Specifies whether the provider checks your system proxy settings for existing proxy server configuratio" + 
            "ns, rather than using a manually specified proxy server.";
        values = "";
        choices = values.split(",");
        required = false;
        propKey = name.toLowerCase();
        if(connProperties.containsKey(propKey)) {
            property = (ProviderProperty)connProperties.get(propKey);
            property.description = desc;
            property.name = name;
            property.required = required;
            property.choices = choices.length == 1 ? null : choices;
        } else {
            property = new ProviderProperty(name, value, required, desc, choices.length == 1 ? null : choices);
        }
        propList.add(property);
        name = "ProxyServer";
        value = props.getProperty("proxyserver", "");
        desc = "Identifies the hostname or IP address of the proxy server through which you want to route HTTP traffic." + 
            "";
        values = "";
        choices = values.split(",");
        required = false;
        propKey = name.toLowerCase();
        if(connProperties.containsKey(propKey)) {
            property = (ProviderProperty)connProperties.get(propKey);
            property.description = desc;
            property.name = name;
            property.required = required;
            property.choices = choices.length == 1 ? null : choices;
        } else {
            property = new ProviderProperty(name, value, required, desc, choices.length == 1 ? null : choices);
        }
        propList.add(property);
        name = "ProxyPort";
        // The default port is the text 80, returned as a string like every other value.
        value = props.getProperty("proxyport", "80");
        desc = "Identifies the TCP port on your specified proxy server that has been reserved for routing HTTP traffic " + 
            "to and from the client.";
        values = "";
        choices = values.split(",");
        required = false;
        propKey = name.toLowerCase();
        if(connProperties.containsKey(propKey)) {
            property = (ProviderProperty)connProperties.get(propKey);
            property.description = desc;
            property.name = name;
            property.required = required;
            property.choices = choices.length == 1 ? null : choices;
        } else {
            property = new ProviderProperty(name, value, required, desc, choices.length == 1 ? null : choices);
        }
        propList.add(property);
        name = "ProxyAuthScheme";
        value = props.getProperty("proxyauthscheme", "BASIC");
        desc = "Specifies the authentication method the provider uses when authenticating to the proxy server specified " + 
            "in the ProxyServer connection property.";
        // Five choices, BASIC, DIGEST, NONE, NEGOTIATE and NTLM, with BASIC as the default.
        values = "BASIC,DIGEST,NONE,NEGOTIATE,NTLM";
        choices = values.split(",");
        required = false;
        propKey = name.toLowerCase();
        if(connProperties.containsKey(propKey)) {
            property = (ProviderProperty)connProperties.get(propKey);
            property.description = desc;
            property.name = name;
            property.required = required;
            property.choices = choices.length == 1 ? null : choices;
        } else {
            property = new ProviderProperty(name, value, required, desc, choices.length == 1 ? null : choices);
        }
        propList.add(property);
        name = "ProxyUser";
        value = props.getProperty("proxyuser", "");
        desc = "Provides the username of a user account registered with the proxy server specified in the ProxyServer c" + 
            "onnection property.";
        values = "";
        choices = values.split(",");
        required = false;
        propKey = name.toLowerCase();
        if(connProperties.containsKey(propKey)) {
            property = (ProviderProperty)connProperties.get(propKey);
            property.description = desc;
            property.name = name;
            property.required = required;
            property.choices = choices.length == 1 ? null : choices;
        } else {
            property = new ProviderProperty(name, value, required, desc, choices.length == 1 ? null : choices);
        }
        propList.add(property);
        name = "ProxyPassword";
        value = props.getProperty("proxypassword", "");
        desc = "Specifies the password of the user specified in the ProxyUser connection property.";
        values = "";
        choices = values.split(",");
        required = false;
        propKey = name.toLowerCase();
        if(connProperties.containsKey(propKey)) {
            property = (ProviderProperty)connProperties.get(propKey);
            property.description = desc;
            property.name = name;
            property.required = required;
            property.choices = choices.length == 1 ? null : choices;
        } else {
            property = new ProviderProperty(name, value, required, desc, choices.length == 1 ? null : choices);
        }
        propList.add(property);
        name = "ProxySSLType";
        value = props.getProperty("proxyssltype", "AUTO");
        desc = "Specifies the SSL type to use when connecting to the proxy server specified in the ProxyServer connecti" + 
            "on property.";
        // Four choices, AUTO, ALWAYS, NEVER and TUNNEL, with AUTO as the default.
        values = "AUTO,ALWAYS,NEVER,TUNNEL";
        choices = values.split(",");
        required = false;
        propKey = name.toLowerCase();
        if(connProperties.containsKey(propKey)) {
            property = (ProviderProperty)connProperties.get(propKey);
            property.description = desc;
            property.name = name;
            property.required = required;
            property.choices = choices.length == 1 ? null : choices;
        } else {
            property = new ProviderProperty(name, value, required, desc, choices.length == 1 ? null : choices);
        }
        propList.add(property);
        name = "ProxyExceptions";
        value = props.getProperty("proxyexceptions", "");
        desc = "Specifies a semicolon-separated list of destination hostnames or IPs that are exempt from connecting th" + 
            "rough the proxy server set in the ProxyServer connection property.";
        values = "";
        choices = values.split(",");
        required = false;
        propKey = name.toLowerCase();
        if(connProperties.containsKey(propKey)) {
            property = (ProviderProperty)connProperties.get(propKey);
            property.description = desc;
            property.name = name;
            property.required = required;
            property.choices = choices.length == 1 ? null : choices;
        } else {
            property = new ProviderProperty(name, value, required, desc, choices.length == 1 ? null : choices);
        }
        propList.add(property);
        // The display name is spelt Logfile, so the lookup key is logfile. A configuration key Log
        // File normalises to that same key and has its name replaced by Logfile.
        name = "Logfile";
        value = props.getProperty("logfile", "");
        desc = "Specifies the file path to the log file where the provider records its activities, such as authenticatio" + 
            "n, query execution, and connection details.";
        values = "";
        choices = values.split(",");
        required = false;
        propKey = name.toLowerCase();
        if(connProperties.containsKey(propKey)) {
            property = (ProviderProperty)connProperties.get(propKey);
            property.description = desc;
            property.name = name;
            property.required = required;
            property.choices = choices.length == 1 ? null : choices;
        } else {
            property = new ProviderProperty(name, value, required, desc, choices.length == 1 ? null : choices);
        }
        propList.add(property);
        name = "Verbosity";
        // The default is the text 1. No range check is made here, so any supplied string is
        // reported as given.
        value = props.getProperty("verbosity", "1");
        desc = "Specifies the verbosity level of the log file, which controls the amount of detail logged. Supported val" + 
            "ues range from 1 to 5.";
        values = "";
        choices = values.split(",");
        required = false;
        propKey = name.toLowerCase();
        if(connProperties.containsKey(propKey)) {
            property = (ProviderProperty)connProperties.get(propKey);
            property.description = desc;
            property.name = name;
            property.required = required;
            property.choices = choices.length == 1 ? null : choices;
        } else {
            property = new ProviderProperty(name, value, required, desc, choices.length == 1 ? null : choices);
        }
        propList.add(property);
        name = "LogModules";
        value = props.getProperty("logmodules", "");
        desc = "Specifies the core modules to include in the log file. Use a semicolon-separated list of module names. " + 
            "By default, all modules are logged.";
        values = "";
        choices = values.split(",");
        required = false;
        propKey = name.toLowerCase();
        if(connProperties.containsKey(propKey)) {
            property = (ProviderProperty)connProperties.get(propKey);
            property.description = desc;
            property.name = name;
            property.required = required;
            property.choices = choices.length == 1 ? null : choices;
        } else {
            property = new ProviderProperty(name, value, required, desc, choices.length == 1 ? null : choices);
        }
        propList.add(property);
        name = "MaxLogFileSize";
        // The default 100MB is kept as text, including its unit suffix; nothing here converts it
        // to bytes.
        value = props.getProperty("maxlogfilesize", "100MB");
        desc = "Specifies the maximum size of a single log file in bytes. For example, \'10 MB\'. When the file reaches t" + 
            "he limit, the provider creates a new log file with the date and time appended to the name.";
        values = "";
        choices = values.split(",");
        required = false;
        propKey = name.toLowerCase();
        if(connProperties.containsKey(propKey)) {
            property = (ProviderProperty)connProperties.get(propKey);
            property.description = desc;
            property.name = name;
            property.required = required;
            property.choices = choices.length == 1 ? null : choices;
        } else {
            property = new ProviderProperty(name, value, required, desc, choices.length == 1 ? null : choices);
        }
        propList.add(property);
        name = "MaxLogFileCount";
        // The default -1 is reported as the text -1; this method gives it no special meaning.
        value = props.getProperty("maxlogfilecount", "-1");
        desc = "Specifies the maximum number of log files the provider retains. When the limit is reached, the oldest lo" + 
            "g file is deleted to make space for a new one.";
        values = "";
        choices = values.split(",");
        required = false;
        propKey = name.toLowerCase();
        if(connProperties.containsKey(propKey)) {
            property = (ProviderProperty)connProperties.get(propKey);
            property.description = desc;
            property.name = name;
            property.required = required;
            property.choices = choices.length == 1 ? null : choices;
        } else {
            property = new ProviderProperty(name, value, required, desc, choices.length == 1 ? null : choices);
        }
        propList.add(property);
        name = "Location";
        // Like the other path defaults, this starts with %APPDATA% and is reported without
        // expansion.
        value = props.getProperty("location", "%APPDATA%\\CData\\AmazonMarketplace Data Provider\\Schema");
        desc = "Specifies the location of a directory containing schema files that define tables, views, and stored pro" + 
            "cedures. Depending on your service\'s requirements, this may be expressed as either an absolute path or a re" + 
            "lative path.";
        values = "";
        choices = values.split(",");
        required = false;
        propKey = name.toLowerCase();
        if(connProperties.containsKey(propKey)) {
            property = (ProviderProperty)connProperties.get(propKey);
            property.description = desc;
            property.name = name;
            property.required = required;
            property.choices = choices.length == 1 ? null : choices;
        } else {
            property = new ProviderProperty(name, value, required, desc, choices.length == 1 ? null : choices);
        }
        propList.add(property);
        name = "BrowsableSchemas";
        // The comma-separated value is a single string, and the empty values string means no
        // choices, so a list like SchemaA,SchemaB stays one value.
        value = props.getProperty("browsableschemas", "");
        desc = "Optional setting that restricts the schemas reported to a subset of all available schemas. For example," + 
            " BrowsableSchemas=SchemaA,SchemaB,SchemaC .";
        values = "";
        choices = values.split(",");
        required = false;
        propKey = name.toLowerCase();
        if(connProperties.containsKey(propKey)) {
            property = (ProviderProperty)connProperties.get(propKey);
            property.description = desc;
            property.name = name;
            property.required = required;
            property.choices = choices.length == 1 ? null : choices;
        } else {
            property = new ProviderProperty(name, value, required, desc, choices.length == 1 ? null : choices);
        }
        propList.add(property);
        name = "Tables";
        value = props.getProperty("tables", "");
        desc = "Optional setting that restricts the tables reported to a subset of all available tables. For example, T" + 
            "ables=TableA,TableB,TableC .";
        values = "";
        choices = values.split(",");
        required = false;
        propKey = name.toLowerCase();
        if(connProperties.containsKey(propKey)) {
            property = (ProviderProperty)connProperties.get(propKey);
            property.description = desc;
            property.name = name;
            property.required = required;
            property.choices = choices.length == 1 ? null : choices;
        } else {
            property = new ProviderProperty(name, value, required, desc, choices.length == 1 ? null : choices);
        }
        propList.add(property);
        name = "Views";
        value = props.getProperty("views", "");
        desc = "Optional setting that restricts the views reported to a subset of the available tables. For example, Vi" + 
            "ews=ViewA,ViewB,ViewC .";
        values = "";
        choices = values.split(",");
        required = false;
        propKey = name.toLowerCase();
        if(connProperties.containsKey(propKey)) {
            property = (ProviderProperty)connProperties.get(propKey);
            property.description = desc;
            property.name = name;
            property.required = required;
            property.choices = choices.length == 1 ? null : choices;
        } else {
            property = new ProviderProperty(name, value, required, desc, choices.length == 1 ? null : choices);
        }
        propList.add(property);
        name = "AutoCache";
        // AutoCache and the cache blocks after it are independent entries; the dependency between
        // them that the descriptions mention is not enforced here.
        value = props.getProperty("autocache", "False");
        desc = "Specifies whether the content of tables targeted by SELECT queries is automatically cached to the speci" + 
            "fied cache database.";
        values = "";
        choices = values.split(",");
        required = false;
        propKey = name.toLowerCase();
        if(connProperties.containsKey(propKey)) {
            property = (ProviderProperty)connProperties.get(propKey);
            property.description = desc;
            property.name = name;
            property.required = required;
            property.choices = choices.length == 1 ? null : choices;
        } else {
            property = new ProviderProperty(name, value, required, desc, choices.length == 1 ? null : choices);
        }
        propList.add(property);
        name = "CacheDriver";
        value = props.getProperty("cachedriver", "");
        desc = "The driver class of a JDBC driver. The specified driver is used to connect to the target database for a" + 
            "ll caching operations.";
        values = "";
        choices = values.split(",");
        required = false;
        propKey = name.toLowerCase();
        if(connProperties.containsKey(propKey)) {
            property = (ProviderProperty)connProperties.get(propKey);
            property.description = desc;
            property.name = name;
            property.required = required;
            property.choices = choices.length == 1 ? null : choices;
        } else {
            property = new ProviderProperty(name, value, required, desc, choices.length == 1 ? null : choices);
        }
        propList.add(property);
        name = "CacheConnection";
        value = props.getProperty("cacheconnection", "");
        desc = "Specifies the connection string for the specified cache database.";
        values = "";
        choices = values.split(",");
        required = false;
        propKey = name.toLowerCase();
        if(connProperties.containsKey(propKey)) {
            property = (ProviderProperty)connProperties.get(propKey);
            property.description = desc;
            property.name = name;
            property.required = required;
            property.choices = choices.length == 1 ? null : choices;
        } else {
            property = new ProviderProperty(name, value, required, desc, choices.length == 1 ? null : choices);
        }
        propList.add(property);
        name = "CacheLocation";
        value = props.getProperty("cachelocation", "%APPDATA%\\CData\\AmazonMarketplace Data Provider");
        desc = "Specifies the path to the cache when caching to a file.";
        values = "";
        choices = values.split(",");
        required = false;
        propKey = name.toLowerCase();
        if(connProperties.containsKey(propKey)) {
            property = (ProviderProperty)connProperties.get(propKey);
            property.description = desc;
            property.name = name;
            property.required = required;
            property.choices = choices.length == 1 ? null : choices;
        } else {
            property = new ProviderProperty(name, value, required, desc, choices.length == 1 ? null : choices);
        }
        propList.add(property);
        name = "CacheTolerance";
        // The default is the text 600; the tolerance is not parsed or compared with anything in
        // this method.
        value = props.getProperty("cachetolerance", "600");
        desc = "Notes the tolerance, in seconds, for stale data in the specified cache database. Requires AutoCache to b" + 
            "e set to True.";
        values = "";
        choices = values.split(",");
        required = false;
        propKey = name.toLowerCase();
        if(connProperties.containsKey(propKey)) {
            property = (ProviderProperty)connProperties.get(propKey);
            property.description = desc;
            property.name = name;
            property.required = required;
            property.choices = choices.length == 1 ? null : choices;
        } else {
            property = new ProviderProperty(name, value, required, desc, choices.length == 1 ? null : choices);
        }
        propList.add(property);
        name = "Offline";
        value = props.getProperty("offline", "False");
        desc = "Gets the data from the specified cache database instead of live Amazon Marketplace data.";
        values = "";
        choices = values.split(",");
        required = false;
        propKey = name.toLowerCase();
        if(connProperties.containsKey(propKey)) {
            property = (ProviderProperty)connProperties.get(propKey);
            property.description = desc;
            property.name = name;
            property.required = required;
            property.choices = choices.length == 1 ? null : choices;
        } else {
            property = new ProviderProperty(name, value, required, desc, choices.length == 1 ? null : choices);
        }
        propList.add(property);
        name = "CacheMetadata";
        value = props.getProperty("cachemetadata", "False");
        desc = "Determines whether the provider caches table metadata to a file-based cache database.";
        values = "";
        choices = values.split(",");
        required = false;
        propKey = name.toLowerCase();
        if(connProperties.containsKey(propKey)) {
            property = (ProviderProperty)connProperties.get(propKey);
            property.description = desc;
            property.name = name;
            property.required = required;
            property.choices = choices.length == 1 ? null : choices;
        } else {
            property = new ProviderProperty(name, value, required, desc, choices.length == 1 ? null : choices);
        }
        propList.add(property);
        name = "BatchSize";
        value = props.getProperty("batchsize", "0");
        desc = "Specifies the maximum number of rows included in each batch submitted during batch operations.";
        values = "";
        choices = values.split(",");
        required = false;
        propKey = name.toLowerCase();
        if(connProperties.containsKey(propKey)) {
            property = (ProviderProperty)connProperties.get(propKey);
            property.description = desc;
            property.name = name;
            property.required = required;
            property.choices = choices.length == 1 ? null : choices;
        } else {
            property = new ProviderProperty(name, value, required, desc, choices.length == 1 ? null : choices);
        }
        propList.add(property);
        name = "ConnectionLifeTime";
        // The mixed-case name ConnectionLifeTime lower-cases to connectionlifetime, the same form
        // connect validates against.
        value = props.getProperty("connectionlifetime", "0");
        desc = "Specifies the maximum lifetime of a connection in seconds. When the specified time elapses, the provide" + 
            "r closes the connection.";
        values = "";
        choices = values.split(",");
        required = false;
        propKey = name.toLowerCase();
        if(connProperties.containsKey(propKey)) {
            property = (ProviderProperty)connProperties.get(propKey);
            property.description = desc;
            property.name = name;
            property.required = required;
            property.choices = choices.length == 1 ? null : choices;
        } else {
            property = new ProviderProperty(name, value, required, desc, choices.length == 1 ? null : choices);
        }
        propList.add(property);
        name = "ConnectOnOpen";
        // connect reads this same setting with getBoolean and a default of false, and runs its
        // open-time probe only when it is true.
        value = props.getProperty("connectonopen", "False");
        desc = "Specifies whether the provider establishes a connection to Amazon Marketplace immediately upon opening " + 
            "the connection. Set ConnectOnOpen to True if immediate connectivity verification is necessary.";
        values = "";
        choices = values.split(",");
        required = false;
        propKey = name.toLowerCase();
        if(connProperties.containsKey(propKey)) {
            property = (ProviderProperty)connProperties.get(propKey);
            property.description = desc;
            property.name = name;
            property.required = required;
            property.choices = choices.length == 1 ? null : choices;
        } else {
            property = new ProviderProperty(name, value, required, desc, choices.length == 1 ? null : choices);
        }
        propList.add(property);
        name = "IncludeReports";
        value = props.getProperty("includereports", "false");
        desc = "Set this connection property to true to expose already created reports as views, this property is avaib" + 
            "le for both schemas (SellerCentral and VendorCentral).";
        values = "";
        choices = values.split(",");
        required = false;
        propKey = name.toLowerCase();
        if(connProperties.containsKey(propKey)) {
            property = (ProviderProperty)connProperties.get(propKey);
            property.description = desc;
            property.name = name;
            property.required = required;
            property.choices = choices.length == 1 ? null : choices;
        } else {
            property = new ProviderProperty(name, value, required, desc, choices.length == 1 ? null : choices);
        }
        propList.add(property);
        name = "MaxRows";
        // The default is -1, given as text like MaxLogFileCount above.
        value = props.getProperty("maxrows", "-1");
        desc = "Specifies the maximum number of rows returned for queries that do not include either aggregation or GR" + 
            "OUP BY.";
        values = "";
        choices = values.split(",");
        required = false;
        propKey = name.toLowerCase();
        if(connProperties.containsKey(propKey)) {
            property = (ProviderProperty)connProperties.get(propKey);
            property.description = desc;
            property.name = name;
            property.required = required;
            property.choices = choices.length == 1 ? null : choices;
        } else {
            property = new ProviderProperty(name, value, required, desc, choices.length == 1 ? null : choices);
        }
        propList.add(property);
        name = "Other";
        value = props.getProperty("other", "");
        desc = "Specifies advanced connection properties for specialized scenarios. Use this property only under the g" + 
            "uidance of our Support team to address specific issues.";
        values = "";
        choices = values.split(",");
        required = false;
        propKey = name.toLowerCase();
        if(connProperties.containsKey(propKey)) {
            property = (ProviderProperty)connProperties.get(propKey);
            property.description = desc;
            property.name = name;
            property.required = required;
            property.choices = choices.length == 1 ? null : choices;
        } else {
            property = new ProviderProperty(name, value, required, desc, choices.length == 1 ? null : choices);
        }
        propList.add(property);
        name = "PoolIdleTimeout";
        // The four pool blocks default to 60, 100, 1 and 60 as text; no relation between the
        // minimum and maximum sizes is checked here.
        value = props.getProperty("poolidletimeout", "60");
        desc = "Specifies the maximum idle time, in seconds, that a connection can remain in the pool before being clos" + 
            "ed.  Requires UseConnectionPooling=True.";
        values = "";
        choices = values.split(",");
        required = false;
        propKey = name.toLowerCase();
        if(connProperties.containsKey(propKey)) {
            property = (ProviderProperty)connProperties.get(propKey);
            property.description = desc;
            property.name = name;
            property.required = required;
            property.choices = choices.length == 1 ? null : choices;
        } else {
            property = new ProviderProperty(name, value, required, desc, choices.length == 1 ? null : choices);
        }
        propList.add(property);
        name = "PoolMaxSize";
        value = props.getProperty("poolmaxsize", "100");
        desc = "Specifies the maximum number of connections allowed in the connection pool.";
        values = "";
        choices = values.split(",");
        required = false;
        propKey = name.toLowerCase();
        if(connProperties.containsKey(propKey)) {
            property = (ProviderProperty)connProperties.get(propKey);
            property.description = desc;
            property.name = name;
            property.required = required;
            property.choices = choices.length == 1 ? null : choices;
        } else {
            property = new ProviderProperty(name, value, required, desc, choices.length == 1 ? null : choices);
        }
        propList.add(property);
        name = "PoolMinSize";
        value = props.getProperty("poolminsize", "1");
        desc = "Specifies the minimum number of connections to be maintained in the connection pool at all times.";
        values = "";
        choices = values.split(",");
        required = false;
        propKey = name.toLowerCase();
        if(connProperties.containsKey(propKey)) {
            property = (ProviderProperty)connProperties.get(propKey);
            property.description = desc;
            property.name = name;
            property.required = required;
            property.choices = choices.length == 1 ? null : choices;
        } else {
            property = new ProviderProperty(name, value, required, desc, choices.length == 1 ? null : choices);
        }
        propList.add(property);
        name = "PoolWaitTime";
        value = props.getProperty("poolwaittime", "60");
        desc = "Specifies the maximum number of seconds a connection request waits for an available connection in the " + 
            "pool. If the wait exceeds this time, an error is returned.";
        values = "";
        choices = values.split(",");
        required = false;
        propKey = name.toLowerCase();
        if(connProperties.containsKey(propKey)) {
            property = (ProviderProperty)connProperties.get(propKey);
            property.description = desc;
            property.name = name;
            property.required = required;
            property.choices = choices.length == 1 ? null : choices;
        } else {
            property = new ProviderProperty(name, value, required, desc, choices.length == 1 ? null : choices);
        }
        propList.add(property);
        name = "ProcedurePooling";
        // ProcedurePooling is one of the few booleans here that default to true.
        value = props.getProperty("procedurepooling", "true");
        desc = "Whether or not to get feed results after an execution of a stored procedure.";
        values = "";
        choices = values.split(",");
        required = false;
        propKey = name.toLowerCase();
        if(connProperties.containsKey(propKey)) {
            property = (ProviderProperty)connProperties.get(propKey);
            property.description = desc;
            property.name = name;
            property.required = required;
            property.choices = choices.length == 1 ? null : choices;
        } else {
            property = new ProviderProperty(name, value, required, desc, choices.length == 1 ? null : choices);
        }
        propList.add(property);
        name = "PseudoColumns";
        value = props.getProperty("pseudocolumns", "");
        desc = "Specifies the pseudocolumns to expose as table columns, expressed as a string in the format \'TableName=" + 
            "ColumnName;TableName=ColumnName\'.";
        values = "";
        choices = values.split(",");
        required = false;
        propKey = name.toLowerCase();
        if(connProperties.containsKey(propKey)) {
            property = (ProviderProperty)connProperties.get(propKey);
            property.description = desc;
            property.name = name;
            property.required = required;
            property.choices = choices.length == 1 ? null : choices;
        } else {
            property = new ProviderProperty(name, value, required, desc, choices.length == 1 ? null : choices);
        }
        propList.add(property);
        // The display name Readonly lower-cases to readonly, matching the normalised key connect
        // uses for this setting.
        name = "Readonly";
        value = props.getProperty("readonly", "false");
        desc = "Toggles read-only access to Amazon Marketplace from the provider.";
        values = "";
        choices = values.split(",");
        required = false;
        propKey = name.toLowerCase();
        if(connProperties.containsKey(propKey)) {
            property = (ProviderProperty)connProperties.get(propKey);
            property.description = desc;
            property.name = name;
            property.required = required;
            property.choices = choices.length == 1 ? null : choices;
        } else {
            property = new ProviderProperty(name, value, required, desc, choices.length == 1 ? null : choices);
        }
        propList.add(property);
        name = "ReportTypes";
        value = props.getProperty("reporttypes", "");
        desc = "Set this connection property to one or more report types to filter reports.";
        values = "";
        choices = values.split(",");
        required = false;
        propKey = name.toLowerCase();
        if(connProperties.containsKey(propKey)) {
            property = (ProviderProperty)connProperties.get(propKey);
            property.description = desc;
            property.name = name;
            property.required = required;
            property.choices = choices.length == 1 ? null : choices;
        } else {
            property = new ProviderProperty(name, value, required, desc, choices.length == 1 ? null : choices);
        }
        propList.add(property);
        name = "RowScanDepth";
        // The default depth is the text 100; RowScan in TypeDetectionScheme below is its default
        // scheme.
        value = props.getProperty("rowscandepth", "100");
        desc = "The maximum number of rows to scan to look for the columns datatype in a report.";
        values = "";
        choices = values.split(",");
        required = false;
        propKey = name.toLowerCase();
        if(connProperties.containsKey(propKey)) {
            property = (ProviderProperty)connProperties.get(propKey);
            property.description = desc;
            property.name = name;
            property.required = required;
            property.choices = choices.length == 1 ? null : choices;
        } else {
            property = new ProviderProperty(name, value, required, desc, choices.length == 1 ? null : choices);
        }
        propList.add(property);
        name = "RTK";
        // Only props or the configuration fill this value; the static runtimeKey that connect
        // falls back to is not consulted here.
        value = props.getProperty("rtk", "");
        desc = "Specifies the runtime key for licensing the provider. If unset or invalid, the provider defaults to the" + 
            " standard licensing method. This property is only required in environments where the standard licensing meth" + 
            "od is unsupported or requires a runtime key.";
        values = "";
        choices = values.split(",");
        required = false;
        propKey = name.toLowerCase();
        if(connProperties.containsKey(propKey)) {
            property = (ProviderProperty)connProperties.get(propKey);
            property.description = desc;
            property.name = name;
            property.required = required;
            property.choices = choices.length == 1 ? null : choices;
        } else {
            property = new ProviderProperty(name, value, required, desc, choices.length == 1 ? null : choices);
        }
        propList.add(property);
        // SellerId is marked required with an empty default, like AWSRoleARN.
        name = "SellerId";
        value = props.getProperty("sellerid", "");
        desc = "The Seller ID or merchant identifier you received when creating the account.";
        values = "";
        choices = values.split(",");
        required = true;
        propKey = name.toLowerCase();
        if(connProperties.containsKey(propKey)) {
            property = (ProviderProperty)connProperties.get(propKey);
            property.description = desc;
            property.name = name;
            property.required = required;
            property.choices = choices.length == 1 ? null : choices;
        } else {
            property = new ProviderProperty(name, value, required, desc, choices.length == 1 ? null : choices);
        }
        propList.add(property);
        name = "Timeout";
        // The default is the text 60, in the seconds unit its description states.
        value = props.getProperty("timeout", "60");
        desc = "Specifies the maximum time, in seconds, that the provider waits for a server response before throwing a" + 
            " timeout error.";
        values = "";
        choices = values.split(",");
        required = false;
        propKey = name.toLowerCase();
        if(connProperties.containsKey(propKey)) {
            property = (ProviderProperty)connProperties.get(propKey);
            property.description = desc;
            property.name = name;
            property.required = required;
            property.choices = choices.length == 1 ? null : choices;
        } else {
            property = new ProviderProperty(name, value, required, desc, choices.length == 1 ? null : choices);
        }
        propList.add(property);
        name = "TypeDetectionScheme";
        // Two choices, None and RowScan, with RowScan as the default.
        value = props.getProperty("typedetectionscheme", "RowScan");
        desc = "Specifies how to determine the data types of columns when selecting from Reports.";
        values = "None,RowScan";
        choices = values.split(",");
        required = false;
        propKey = name.toLowerCase();
        if(connProperties.containsKey(propKey)) {
            property = (ProviderProperty)connProperties.get(propKey);
            property.description = desc;
            property.name = name;
            property.required = required;
            property.choices = choices.length == 1 ? null : choices;
        } else {
            property = new ProviderProperty(name, value, required, desc, choices.length == 1 ? null : choices);
        }
        propList.add(property);
        name = "UseConnectionPooling";
        // The default is False; the pool blocks above describe the settings this one switches on.
        value = props.getProperty("useconnectionpooling", "False");
        desc = "Enables the connection pooling feature, which allows the provider to reuse existing connections instead" + 
            " of creating new ones for each request.";
        values = "";
        choices = values.split(",");
        required = false;
        propKey = name.toLowerCase();
        if(connProperties.containsKey(propKey)) {
            property = (ProviderProperty)connProperties.get(propKey);
            property.description = desc;
            property.name = name;
            property.required = required;
            property.choices = choices.length == 1 ? null : choices;
        } else {
            property = new ProviderProperty(name, value, required, desc, choices.length == 1 ? null : choices);
        }
        propList.add(property);
        name = "UserDefinedViews";
        value = props.getProperty("userdefinedviews", "");
        desc = "Specifies a filepath to a JSON configuration file that defines custom views. The provider automaticall" + 
            "y detects and uses the views specified in this file.";
        values = "";
        choices = values.split(",");
        required = false;
        propKey = name.toLowerCase();
        if(connProperties.containsKey(propKey)) {
            property = (ProviderProperty)connProperties.get(propKey);
            property.description = desc;
            property.name = name;
            property.required = required;
            property.choices = choices.length == 1 ? null : choices;
        } else {
            property = new ProviderProperty(name, value, required, desc, choices.length == 1 ? null : choices);
        }
        propList.add(property);
        name = "UseSimpleNames";
        value = props.getProperty("usesimplenames", "False");
        desc = "Specifies whether or not simple names should be used for tables and columns.";
        values = "";
        choices = values.split(",");
        required = false;
        propKey = name.toLowerCase();
        if(connProperties.containsKey(propKey)) {
            property = (ProviderProperty)connProperties.get(propKey);
            property.description = desc;
            property.name = name;
            property.required = required;
            property.choices = choices.length == 1 ? null : choices;
        } else {
            property = new ProviderProperty(name, value, required, desc, choices.length == 1 ? null : choices);
        }
        propList.add(property);
        // Entries are converted in list order through createPropertyInfo, so the result keeps the
        // block order.
        List<DriverPropertyInfo> piList = new ArrayList<DriverPropertyInfo>();
        for(int i = 0; i < propList.size(); i++) {
            ProviderProperty prop = propList.get(i);
            String propertyName = prop.name;
            if (propertyName.equalsIgnoreCase("user")) {
                propertyName = propertyName + " ";
            } else if (propertyName.equalsIgnoreCase("password")) {
                propertyName = propertyName + " ";
            }
            piList.add(createPropertyInfo(propertyName, prop.value, prop.required, prop.description, prop.choices));
        }
        // Passing a zero-length array lets ArrayList allocate a correctly sized result of the
        // right type.
        return piList.toArray(new DriverPropertyInfo[0]);
    }

    /**
     * Reads alias definitions field by field: 0 is the name, 3 the value, 4 the comma-separated
     * choices, 5 the description and 6 the required flag as text compared with true ignoring case.
     * hasNext moves the cursor as in connect, so one pass uses up the definitions object.
     */
    private DriverPropertyInfo[] getPropertyInfoFromDefinitions(PropertyDefinitions properties) {
    	List<DriverPropertyInfo> propertyList = new ArrayList<DriverPropertyInfo>();
        
        while(properties.hasNext()) {
            String values = properties.getField(4); 
            // Choices are set only when the values text contains a comma. A,B gives [A, B], while
            // a single A gives null, which matches the one-element rule of the fixed list.
            propertyList.add(createPropertyInfo(properties.getField(0), properties.getField(3), properties.getField(6).equalsIgnoreCase("true"), properties.getField(5), values.indexOf(",") > -1 ? values.split(",") : null));
        }
        
        // The array is sized exactly to the list, so toArray fills it in place.
        return propertyList.toArray(new DriverPropertyInfo[propertyList.size()]);
    }

    /**
     * Copies one property from the normalised supplied map into the merged table under
     * sourceProperty. The branches are checked in order, and the first that applies decides both
     * whether anything is stored and in what form.
     */
    private static void copyProperty(Hashtable dest, String destProperty, Properties source, String sourceProperty, String defaultValue) {
        Object value = source.get(sourceProperty);
        // The CustomizedLog setting is copied as its raw object and only when supplied; it is not
        // given the default.
        if(ConfigReader.isSettingNamed("CustomizedLog",sourceProperty)){
            if(source.containsKey(sourceProperty)) {
                dest.put(sourceProperty, value);
            }
        } else if(value instanceof InputStream) {
            dest.put(sourceProperty, value);
        } else if(source.containsKey(sourceProperty)) {
            dest.put(sourceProperty, value.toString());
        } else if (defaultValue != null) {
            dest.put(sourceProperty, defaultValue);
        }
    }

    /*
     * Handle values that may not be strings. Stream values
     * must be passed directly.
     */
    private static void putProperty(Hashtable dest, String destProperty, Object value) {
        // Called only for alias URLs in connect, where value was just read back from
        // connectProperties and so is the caller's object.
        if (value instanceof InputStream) {
            dest.put(destProperty, value);
        } else {
            dest.put(destProperty, value.toString());
        }
    }

    /**
     * Passes null to the constructor and fills value afterwards: a null value stays null, and
     * anything else is stored as its toString.
     */
    private DriverPropertyInfo createPropertyInfo(String name, String value, boolean required, String description, String[] choices) {
        DriverPropertyInfo p =  new DriverPropertyInfo(name, null);
        p.value = value != null ? value.toString() : null;
        p.required = required;
        p.description = description;
        p.choices = choices;
        return p;
    }

    /**
     * Reports the driver as not JDBC compliant.
     */
    @Override
    public boolean jdbcCompliant() {
        return false;
    }

    /**
     * Throws the unchecked UnsupportedOperationException rather than the declared
     * SQLFeatureNotSupportedException, so callers catching only SQLException will not catch it.
     */
    @Override
    public Logger getParentLogger() throws SQLFeatureNotSupportedException {
        throw new UnsupportedOperationException("Not supported yet.");
    }

    
    /**
     * A non-static inner class, so each instance keeps a reference to the driver that created it.
     * getPropertyInfo creates fresh instances on each call and changes them only within that call.
     * The fields are public and mutable because the reuse path overwrites name, description,
     * required and choices in place while keeping the configuration value.
     */
    class ProviderProperty {
        public String name;
        public String value;
        public boolean required;
        public String description;
        public String[] choices;

        public ProviderProperty(String name, String value, boolean required, String description, String[] choices) {
            this.name = name;
            this.value = value;
            this.required = required;
            this.description = description;
            this.choices = choices;
        }
    }
}
