/*
 * Rebuilds the "_input" item from an HTTP request. It first removes every existing attribute, then
 * copies each parameter into it.
 */
package DalriNex;

class ParameterInputBuilder implements InputBuilder {

    public RsbItem buildInput(Connection3 ctx, HttpRequestInfo request) throws DataException {
        RsbItem ret = ctx.getItem("_input");
        ret.removeAttr("*");
        String[] names = request.getParameterNames();
        for (int i = 0; i < names.length; i++) {
            String name = names[i];
            if (name == null) {
                continue;
            }
            String[] vals = request.getParameterValues(name);
            if (vals.length == 0) {
                ret.trySetAttr(name, "");
            } else {
                for (int j = 0; j < vals.length; j++) {
                    if (j == 0) {
                        ret.trySetAttr(name, vals[j]);
                    } else {
                        // Values after the first go under the name plus "#". For a=1&a=2&a=3, a
                        // gets 1 and each of 2 and 3 is set under "a#".
                        ret.trySetAttr(((name + "#")), vals[j]);
                    }
                }
            }
        }
        return ret;
    }
    
}
