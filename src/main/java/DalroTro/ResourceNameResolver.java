/*
 * Maps a resource name's prefix (rsb, api, arc or any other) to a configured name, treating a
 * missing prefix as rsb, and tests names against a base name and aliases by case-insensitive
 * substring.
 */
package DalroTro;

/**
 * Resolves resource names for the rsb, api and arc prefixes.
 */
public class ResourceNameResolver {

    private String rsbName = null;
    private String defaultName = null;
    private String apiName = null;
    private String arcName = null;
    private String[] aliases = null;

    public ResourceNameResolver(String rsbName, String defaultName,
                                String apiName, String arcName, String... aliases) {
        this.rsbName = rsbName;
        this.defaultName = defaultName;
        this.apiName = apiName;
        this.arcName = arcName;
        this.aliases = aliases;
    }

    /**
     * An unknown prefix such as "x" yields "x:" plus rsbName; a known prefix whose configured name
     * is blank falls back to the prefix plus the given name, so with apiName null, prefix api and
     * name Foo resolve to "api:Foo".
     */
    public String resolveName(ResourceName fullName) {
        String prefix = "rsb";

        if (fullName != null && !ConfigReader.isBlank(fullName.getPrefix())) {
            prefix = fullName.getPrefix();
        }

        String resolvedName = null;
        if ("rsb".equals(prefix)) {
            resolvedName = this.defaultName;
        } else if ("api".equals(prefix)) {
            resolvedName = this.apiName;
        } else if ("arc".equals(prefix)) {
            resolvedName = this.arcName;
        } else {
            resolvedName = prefix + ":" + this.rsbName;
        }

        if (ConfigReader.isBlank(resolvedName)) {
            resolvedName = prefix + ":" + (fullName == null ? rsbName : fullName.getName());
        }

        return resolvedName;
    }

    /**
     * Unlike resolveName, a blank configured name is returned as is, so this can return null.
     */
    public String resolvePrefixed(String name) {
        String prefix = extractPrefix(name);

        String resolvedName = null;
        if ("rsb".equals(prefix)) {
            resolvedName = this.defaultName;
        } else if ("api".equals(prefix)) {
            resolvedName = this.apiName;
        } else if ("arc".equals(prefix)) {
            resolvedName = this.arcName;
        } else {
            resolvedName = prefix + ":" + this.rsbName;
        }

        return resolvedName;
    }

    /**
     * A name matches when it contains rsbName or any alias, ignoring case.
     */
    public boolean matches(String testName) {
        if (null == testName) {
            return false;
        } else if (ConfigReader.containsIgnoreCase(testName, rsbName)) {
            return true;
        } else if (null != aliases) {
            for (int i = 0; i < aliases.length; i++) {
                if (ConfigReader.containsIgnoreCase(testName, aliases[i])) {
                    return true;
                }
            }
        }

        return false;
    }

    public static String extractPrefix(String name) {
        String prefix = "rsb";

        if (!ConfigReader.isBlank(name)) {
            final int colon = name.indexOf(':');
            // Requiring colon > 0 means a leading colon, as in ":x", still gives "rsb", while
            // "api:x" gives "api".
            if (colon > 0) {
                prefix = name.substring(0, colon);
            }
        }

        return prefix;
    }

    public static boolean hasKnownPrefix(String path) {
        return (path != null &&
                (path.startsWith("rsb:") ||
                        path.startsWith("api:") ||
                        path.startsWith("arc:")));
    }

    /**
     * The prefix comes from path, not name: path "arc:a" with name "b" gives "arc:b", and a path
     * without a colon gives "rsb:b".
     */
    public static String withPrefix(String path, String name) {
        if (ConfigReader.isBlank(name)) {
            return name;
        }

        String prefix = extractPrefix(path);

        return prefix + ":" + name;
    }

    /**
     * Adds all of the known prefixes to the given registry.
     *
     * @param bldr Represents the builder to which the prefixes should be added.
     */
    public static void registerPrefixes(PrefixRegistry bldr) {
        if(bldr == null) return;

        bldr.addPrefix("rsb:");
        bldr.addPrefix("api:");
        bldr.addPrefix("arc:");
    }

}
