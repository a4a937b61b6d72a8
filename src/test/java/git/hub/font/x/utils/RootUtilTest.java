package git.hub.font.x.utils;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;

import java.util.ArrayList;
import java.util.Arrays;
import java.util.List;

import org.junit.Test;

/**
 * RootUtil on the device stand-in (stubs/device su and busybox first on PATH).
 */
public class RootUtilTest {

	@Test
	public void runsBusyboxCommandsInOneShell() {
		RootUtil root = new RootUtil();
		assertTrue(root.startShell());
		List<String> output = new ArrayList<String>();
		// Returns the exit status. Both stdout and stderr lines land in output, including a last
		// line with no newline.
		assertEquals(3, root.executeWithBusybox("sh -c 'echo one; echo two >&2; printf three; exit 3'", output));
		assertEquals(Arrays.asList("one", "two", "three"), output);
		// A null output list is accepted.
		assertEquals(0, root.executeWithBusybox("mount -o remount,rw /system", null));
		assertEquals(1, root.executeWithBusybox("rm /nonexistent", null));

		// a second start keeps the same live shell
		output.clear();
		// $PPID is the root shell's pid. The same value before and after startShell shows the
		// shell was reused.
		root.executeWithBusybox("sh -c 'echo $PPID'", output);
		assertTrue(root.startShell());
		root.executeWithBusybox("sh -c 'echo $PPID'", output);
		assertEquals(output.get(0), output.get(1));
	}
}
