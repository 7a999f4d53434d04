/*
 * Checks the user manager's default roles, role and user normalization, password rules and
 * permission checks. The roles list from defaultroles is passed into most calls, because lookups
 * of role names, permissions and administrators all resolve a user's roleId against it. Errors
 * from createuser are read afterwards through geterrormessage, so each check reads it right after
 * the call it belongs to.
 */
package b4j.PamaGlawe;

import static org.junit.jupiter.api.Assertions.assertEquals;
import static org.junit.jupiter.api.Assertions.assertFalse;
import static org.junit.jupiter.api.Assertions.assertTrue;

import anywheresoftware.b4a.objects.collections.List;
import anywheresoftware.b4a.objects.collections.Map;
import org.junit.jupiter.api.BeforeEach;
import org.junit.jupiter.api.Test;

class UsermanagerTest {
    private final usermanager um = new usermanager();

    @BeforeEach
    void init() throws Exception {
        um._initialize(main.ba);
    }

    private static java.util.List<?> permissions(List roles, int index) {
        return (java.util.List<?>) ((java.util.Map<?, ?>) roles.Get(index)).get("permissions");
    }

    @Test
    void defaultRolesAndCatalog() throws Exception {
        List roles = um._defaultroles();
        assertEquals(5, roles.getSize());
        assertEquals("Administrator", um._getrolename(roles, "role_administrator"));
        // The role at index 4 holds every permission in the catalog.
        assertEquals(um._buildpermissioncatalog().getSize(), permissions(roles, 4).size());
        assertTrue(permissions(roles, 4).contains("users.manage"));
        // An unknown role id is named "Ohne Rolle" rather than failing.
        assertEquals("Ohne Rolle", um._getrolename(roles, "role_unknown"));
    }

    @Test
    void normalizesRolesDerivingMissingPermissions() throws Exception {
        java.util.Map<Object, Object> old = new java.util.HashMap<>();
        old.put("id", "role_operator");
        old.put("name", " Bediener ");
        // The permissions include an unknown key and a repeat of runtime.access, and both are
        // removed.
        old.put("permissions", new java.util.ArrayList<>(java.util.List.of("runtime.access", "runtime.operate", "unknown.key", "runtime.access")));
        // This role has the same name as the operator role apart from case and spaces, so it is
        // dropped as a duplicate.
        java.util.Map<Object, Object> twin = new java.util.HashMap<>(java.util.Map.of("name", "bediener"));
        // Entries that are not maps and roles with a blank name are dropped, which leaves one
        // role.
        List roles = um._normalizeroles(Fx.list(old, twin, "no map", java.util.Map.of("name", " ")));
        assertEquals(1, roles.getSize());
        // The kept keys stay first in their given order, and the operator role's remaining
        // permissions follow them.
        assertEquals(java.util.List.of("runtime.access", "runtime.operate", "runtime.navigate", "alarms.acknowledge",
                "documents.view", "documents.start", "documents.finish", "documents.export", "trend.export",
                "warehouse.view", "warehouse.book"), permissions(roles, 0));
        // An empty list is filled with the five default roles.
        assertEquals(5, um._normalizeroles(new List()).getSize());
    }

    @Test
    void createsUserAndVerifiesPassword() throws Exception {
        // The user name is trimmed, and a blank display name falls back to the user name.
        Map user = um._createuser(" anna ", "", "role_administrator", "Administrator", "geheim12345", true);
        assertEquals("anna", user.Get("username"));
        assertEquals("anna", user.Get("displayName"));
        assertTrue(um._verifypassword(user, "geheim12345"));
        assertFalse(um._verifypassword(user, "geheim12346"));
        assertEquals("", um._geterrormessage());
        user.Put("enabled", false);
        // A disabled user is refused even with the right password.
        assertFalse(um._verifypassword(user, "geheim12345"));

        // Failed creation returns an empty map and sets the error message. "kurz" has 4
        // characters, below the minimum of 10.
        assertEquals(0, um._createuser("bob", "Bob", "r", "R", "kurz", true).getSize());
        assertEquals("Das Passwort muss mindestens 10 Zeichen lang sein.", um._geterrormessage());
        assertEquals(0, um._createuser(" ", "", "r", "R", "kurz", true).getSize());
        assertEquals("Bitte einen Benutzernamen eingeben.", um._geterrormessage());
        // "123456789" has 9 characters, one short of the minimum, so setpassword refuses it too.
        assertFalse(um._setpassword(user, "123456789"));
    }

    @Test
    void normalizesUsersWithRoleFallbacks() throws Exception {
        List roles = um._defaultroles();
        // " A " repeats "a" apart from case and spaces and is dropped, and an empty user name is
        // dropped too, leaving 4 users.
        List users = um._normalizeusers(Fx.list(
                java.util.Map.of("username", "a", "roleId", "role_maintenance"),
                java.util.Map.of("username", " A "),
                java.util.Map.of("username", "b", "roleId", "gone", "role", "projektierer"),
                java.util.Map.of("username", "c", "roleId", "gone", "role", "nothing"),
                java.util.Map.of("username", "d"),
                java.util.Map.of("username", "")), roles);
        assertEquals(4, users.getSize());
        // An unknown roleId is resolved from the role text: "projektierer" maps to the project
        // engineer role and "nothing" to observer. A user with no role at all gets operator.
        String[] expected = {"role_maintenance", "role_project_engineer", "role_observer", "role_operator"};
        for (int i = 0; i < 4; i++) assertEquals(expected[i], ((java.util.Map<?, ?>) users.Get(i)).get("roleId"));
        // The role name is filled in from the matched role.
        assertEquals("Wartung", ((java.util.Map<?, ?>) users.Get(0)).get("role"));
        // Lookup trims and ignores case, so " C " finds "c" at index 2.
        assertEquals(2, um._finduserindex(users, " C "));
        assertEquals(-1, um._finduserindex(users, "z"));
    }

    @Test
    void checksPermissionsAndRoles() throws Exception {
        List roles = um._defaultroles();
        Map admin = new Map();
        admin.Initialize();
        admin.Put("roleId", "role_administrator");
        Map operator = new Map();
        operator.Initialize();
        operator.Put("roleId", "role_operator");
        assertTrue(um._userhaspermission(operator, roles, "runtime.operate"));
        assertFalse(um._userhaspermission(operator, roles, "users.manage"));
        assertFalse(um._hasadministrator(Fx.list(operator.getObject()), roles));
        assertTrue(um._hasadministrator(Fx.list(operator.getObject(), admin.getObject()), roles));
        // Once disabled, the administrator neither has permissions nor counts as an administrator.
        admin.Put("enabled", false);
        assertFalse(um._userhaspermission(admin, roles, "users.manage"));
        assertFalse(um._hasadministrator(Fx.list(admin.getObject()), roles));
        assertTrue(um._isroleinuse(Fx.list(operator.getObject()), "role_operator"));
        assertFalse(um._isroleinuse(Fx.list(operator.getObject()), "role_observer"));
    }
}
