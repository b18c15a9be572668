/*
 * RSS operation that serves user profile values from a static cache shared by every instance and
 * guarded by one read/write lock. For a "get" it first looks up the cached row of the current
 * user, or the "_global" row when there is no user. On a miss, or for any other action, it runs
 * the "profile" event under the write lock, copies the returned "profile:" values into the output
 * row and caches a copy. Resolved source values are then written over the output, and one record
 * is emitted. getProfileValue reads single values from the same cache.
 */
package DalriNex;

import java.util.Enumeration;
import java.util.Hashtable;
import java.util.Vector;
import java.util.concurrent.locks.Lock;
import java.util.concurrent.locks.ReadWriteLock;
import java.util.concurrent.locks.ReentrantReadWriteLock;

/**
 * The RSS operation that allows the manipulation of a user profile.
 */
public class ProfileOperation implements Context {

    /**
     * The RSS operation name.
     */
    public static final String PROFILE_OPERATION_NAME = "RSBProfileOperation";

    public final static String ADMIN_USERS = "admin_users";

    private String currentProfile = null;

    /**
     * Maps a user name, or "_global" for requests without a user, to that profile's SchemaRow.
     */
    static private Hashtable profiles = new Hashtable();

    /**
     * Lookups take the read lock; running the event and changing the cache take the write lock.
     */
    private static final ReadWriteLock profileLock = new ReentrantReadWriteLock();
    private static final Lock readLock = profileLock.readLock();
    private static final Lock writeLock = profileLock.writeLock();

    /**
     * Returns a description of this operation.
     */
    public String getDescription() {
        return "<rsb:info desc='Manages Acme profile settings.'>" +
                "<ns prefix='profile' name='http://www.acme.example/ns?ProfileOps/v1'/>" +
                "<input name=action desc='The action to be performed on the profile.' values='get, update, delete, replace' default='get' req='true'/>" +
                "<input name=profile:* desc='The profile attribute to be manipulated.'/>" +
                "<output name=profile:* desc='The profile as a result of the action.'/>" +
                "</rsb:info>";
    }

    /**
     * Executes the operation.
     */
    public void execute(RequestContext ctx) throws DataException {

        // The context must be an RssSession, since the casts here and below fail otherwise.
        Connection3 rssSession = ((RssSession) ctx).getSession();

        // get the source properties
        ValueResolver sourceValues = new ValueResolver(rssSession.settings.resolverName);
        // These values are resolved before any locking and are applied only at the end, after the
        // cache has been written.
        Hashtable resolvedValues = sourceValues.resolve();

        // get the response row
        SchemaRow outputRow = ((RssSession) ctx).getParameterItem();

        // Starts as a copy of the request parameters and later collects "_global"-suffixed profile
        // values, to be merged into the global profile.
        SchemaRow response = ctx.newRow();
        response.addAll(outputRow);

        // get the current user
        String user = currentUser();

        // get the current action
        String action = ctx.getValue("action");

        // Set only on a cache hit, which skips the event and the cache write.
        boolean loaded = false;
        readLock.lock();
        try {
            // The action is compared case-insensitively, and a null action throws here. Only "get"
            // can be served from the cache.
            if (((action.toLowerCase()).equals("get")) && user != null && user.length() > 0 && profiles.containsKey(user)) {
                SchemaRow profileRow = (SchemaRow) profiles.get(user);
                outputRow.addAll(profileRow);
                loaded = true;
            } else if (((action.toLowerCase()).equals("get")) && (user == null || user.length() == 0) && profiles.containsKey("_global")) {
                SchemaRow profileRow = (SchemaRow) profiles.get("_global");
                outputRow.addAll(profileRow);
                loaded = true;
            }
        } finally {
            readLock.unlock();
        }
        // On a miss the event is run and its result cached, even for a "get".
        if (!loaded) {
            writeLock.lock();
            try {
                String query = "profile";
                EventManager profile = rssSession.events;
                // Without a "profile" event, the output row is cached as it stands, with only the
                // request parameters.
                if (profile.hasEvent(query)) {
                    SchemaRow row = ctx.newRow();
                    row.addAll(new ResultRowImpl(rssSession.getCurrentItem()));
                    row.put("user", user);
                    row.put("action", action);
                    // The event row holds the current item's values plus the user name and action.
                    Vector results = profile.runEventSync(query, ((ResultRowImpl) row).getRow());
                    // A null result from the event is an error, while an empty result just leaves
                    // the output unchanged.
                    SchemaRow[] rows = results == null ? null : (SchemaRow[]) results.toArray(new SchemaRow[0]);
                    if (rows == null) {
                        throw new DataException("rsbProfile", "An unexpected exception happened in profile event.");
                    }

                    if (((rows != null) && (rows.length > 0))) {
                        SchemaRow values = rows[0];

                        // copy over any profile values that start with profile:
                        for (int i = 0; i < values.getNames().length; i++) {
                            // Only the first returned row is read, and only names with the
                            // "profile:" prefix are copied.
                            String value = values.getNames()[i];
                            if (value.startsWith("profile:")) {
                                // add to the output row
                                outputRow.put(value, values.get(value));
                                // if this is a global value then also add it there.
                                if (value.endsWith("_global")) {
                                    response.put(value, values.get(value));
                                }
                            }
                        }
                    }
                }

                // The cache gets its own new row filled from the output row, and it is filled
                // before the resolved values are added, so those values are never cached.
                SchemaRow host = ctx.newRow();
                host.addAll(outputRow);

                // With no user, the global profile is replaced outright.
                if (user == null || user.length() == 0) {
                    profiles.put("_global", host);
                } else if (user != null && user.length() > 0) {
                    // A user's row is stored under their name, and the response row (parameters
                    // plus "_global"-suffixed values) is merged into any existing global profile.
                    profiles.put(user, host);
                    if (profiles.containsKey("_global")) ((SchemaRow) profiles.get("_global")).addAll(response);
                }

            } finally {
                writeLock.unlock();
            }
        }
        // Resolved source values override the profile values.
        Enumeration enumer = resolvedValues.keys();
        while (enumer.hasMoreElements()) {
            String key = (String) enumer.nextElement();
            outputRow.put("profile:" + key, (String) resolvedValues.get(key));
        }

        // Exactly one record is emitted per call.
        ctx.nextRecord();
    }

    /**
     * Find a profile property with the specified name for the current user.
     */
    public String getProfileValue(String variable)
            throws DataException {

        // get the current user
        String user = currentUser();

        readLock.lock();
        try {
            if (user != null && user.length() > 0 && profiles.containsKey(user)) {
                SchemaRow profile = (SchemaRow) profiles.get(user);

                // Looks up the "profile:" prefixed key, so callers pass the bare name.
                return profile.get("profile:" + variable);
            } else if ((user == null || user.length() == 0) && profiles.containsKey("_global")) {
                // get the global profile
                SchemaRow profile = (SchemaRow) profiles.get("_global");
                return profile.get("profile:" + variable);
            }
        } finally {
            readLock.unlock();
        }
        // Also reached when the user has no cached profile yet, since only execute fills the
        // cache.
        return null;
    }

    /**
     * Return the current user.
     */
    private String currentUser() {
        String user = null;
        // The user is null when there is no current response or it carries no user, and an empty
        // name is treated the same as null by the callers.
        HttpResponse response = HttpContext.current();
        if (response != null && response.getUser() != null) {
            user = response.getUser();
        }
        return user;
    }
}
