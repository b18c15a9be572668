/*
 * Formatter function that returns the directory part of a path. apply returns "" for empty input
 * and otherwise asks StringUtil.getDirectoryName. If that call throws, apply splits the path
 * itself at the last separator.
 */
package DalriNex;

/**
 * Function that extracts the path directory from a file path.
 */
public class PathDirectoryFunction extends FunctionBase implements Function {

    /**
     * Describes this function.
     */
    public String getInfo() {
        return "<rsb:info title='[rss:attr | " +
                FunctionRegistry.nameOf(this) +
                "()]' desc='Returns the directory name from the path represented by the attribute value.'>" +
                "<ns prefix='Path'" +
                "           name='http://www.acme.example/formatters/path' />" +
                "<output desc='The directory name.'/>" +
                "</rsb:info>";
    }

    /**
     * Returns the directory name from the path.
     */
    @Override
    public String apply(String input, String[] globalValues)
            throws DataException {
        // Empty input short-circuits, so neither StringUtil.getDirectoryName nor the fallback ever
        // sees it.
        if (StringUtil.isEmpty(input)) {
            return "";
        }

        try {
            return StringUtil.getDirectoryName(input);
        } catch (Exception ex) {
            // Try to process it locally
            int sepIndex = Math.max(input.lastIndexOf("\\"), input.lastIndexOf("/"));
            String directory;
            if (sepIndex >= 0) {
                directory = input.substring(0, sepIndex);
            } else {
                directory = input;
            }

            // A result of "." or "..", such as the one from "./file", is reported as "" rather
            // than as a relative directory.
            if (directory.equals("..") || directory.equals(".")) {
                return "";
            } else {
                return directory;
            }
        }
    }
}
