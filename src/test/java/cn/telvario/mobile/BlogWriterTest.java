/*
 * Robolectric tests that drive the writer and topic list against a Python blog server started for
 * each test, checking both the screens and what the server printed. startBlog launches the server,
 * and a thread copies its stdout into blogLines: the first line gives the URL, and later ones
 * record each new, edit or delete call. The helpers type and click, then run the main looper
 * through Screens.until or settle until a new toast or dialog shows the worker answered.
 * Screens.next builds whichever activity was asked for last, so tests walk the screens in a user's
 * order.
 */
package cn.telvario.mobile;

import static cn.telvario.mobile.Screens.next;
import static cn.telvario.mobile.Screens.settle;
import static cn.telvario.mobile.Screens.until;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNotSame;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.AlertDialog;
import android.content.ContentValues;
import android.content.DialogInterface;
import android.content.Intent;
import android.os.Looper;
import android.view.Menu;
import android.view.View;
import android.widget.EditText;
import android.widget.ListView;
import android.widget.PopupMenu;
import android.widget.Spinner;
import android.widget.TextView;

import cn.telvario.mobile.db.DataBaseHelper;
import cn.telvario.mobile.domain.TopicModel;
import cn.telvario.mobile.service.SystemServiceImpl;
import cn.telvario.mobile.util.CommonUtils;

import java.io.BufferedReader;
import java.io.InputStreamReader;
import java.time.Duration;
import java.util.ArrayList;
import java.util.List;
import java.util.concurrent.BlockingQueue;
import java.util.concurrent.LinkedBlockingQueue;
import java.util.concurrent.TimeUnit;

import org.junit.After;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowAlertDialog;
import org.robolectric.shadows.ShadowToast;

/**
 * Log in, post, list, edit, delete, log out, About and the moves between screens, run from the
 * writer against a blog_server.py of the test's own.
 */
@RunWith(RobolectricTestRunner.class)
public class BlogWriterTest {
	/**
	 * The server process, null until startBlog runs; stopBlog destroys it after every test.
	 */
	private Process blog;
	/**
	 * Filled by the reader thread and read in order by blogLine, so every line the server prints
	 * must be taken before the next one can be checked. This is why postTwo discards its two "new"
	 * lines.
	 */
	private final BlockingQueue<String> blogLines = new LinkedBlockingQueue<String>();

	/** Starts the blog stand-in with user writer:secret and returns its URL. */
	private String startBlog(String... categories) throws Exception {
		// The user, password and blog name given here are the ones that login, the hint assertion
		// and loggedInWriter expect.
		List<String> command = new ArrayList<String>(List.of("python3", "stubs/blog_server.py",
				"--port", "0", "--user", "writer:secret", "--blog", "Test Blog"));
		for (String category : categories) {
			command.add("--category");
			command.add(category);
		}
		// Stderr goes to the test's own output so server errors stay visible; stdout is read line
		// by line below.
		blog = new ProcessBuilder(command).redirectError(ProcessBuilder.Redirect.INHERIT).start();
		BufferedReader out = new BufferedReader(new InputStreamReader(blog.getInputStream()));
		// A separate thread keeps the test from blocking on the pipe; lines() ends when the
		// process exits.
		new Thread(() -> out.lines().forEach(blogLines::add)).start();
		// Only the part from the first "http" onward is kept as the URL. If no line comes within
		// 10 seconds, first is null and the test fails here.
		String first = blogLine();
		return first.substring(first.indexOf("http"));
	}

	private String blogLine() throws InterruptedException {
		// Waits up to 10 seconds and gives null on timeout, so an assertion on the next server
		// line fails instead of hanging.
		return blogLines.poll(10, TimeUnit.SECONDS);
	}

	@After
	public void stopBlog() {
		if (blog != null) {
			// JUnit makes a new instance for each test, so blog and blogLines never carry over
			// between tests.
			blog.destroy();
		}
	}

	private static String text(View view) {
		return ((TextView) view).getText().toString();
	}

	private static String string(int id) {
		return RuntimeEnvironment.getApplication().getString(id);
	}

	/** Fills in the login dialog that is showing and presses Login. */
	private static void login(String username, String password, String url) throws Exception {
		// Precondition: the dialog showing last is the login dialog, with these three fields.
		AlertDialog dialog = ShadowAlertDialog.getLatestAlertDialog();
		((EditText) dialog.findViewById(R.id.EditTextUsername)).setText(username);
		((EditText) dialog.findViewById(R.id.EditTextPassword)).setText(password);
		((EditText) dialog.findViewById(R.id.EditTextServiceUrl)).setText(url);
		// The positive button is Login; the check itself runs off the main thread, so the looper
		// must be run below.
		dialog.getButton(DialogInterface.BUTTON_POSITIVE).performClick();
		// Refused and accepted logins both end with another dialog as the latest, as the
		// assertNotSame after a refusal shows. settle then waits out any loading dialog.
		until("no answer to the login", () -> ShadowAlertDialog.getLatestAlertDialog() != dialog);
		settle();
	}

	/** Opens the writer as the splash does, and lets it load. */
	private static AndrCtWriter openWriter() throws Exception {
		// setup() takes the activity through create, start and resume.
		AndrCtWriter writer = Robolectric.buildActivity(AndrCtWriter.class).setup().get();
		settle();
		return writer;
	}

	private AndrCtWriter loggedInWriter(String... categories) throws Exception {
		String url = startBlog(categories);
		AndrCtWriter writer = openWriter();
		login("writer", "secret", url);
		return writer;
	}

	private static void submit(AndrCtWriter writer, String title, String content) throws InterruptedException {
		((EditText) writer.findViewById(R.id.EditTextTitle)).setText(title);
		((EditText) writer.findViewById(R.id.EditTextContent)).setText(content);
		// The count taken before the click lets the wait end on any new toast, even one whose text
		// matches the last one (two refused posts in a row).
		int toasts = ShadowToast.shownToastCount();
		writer.findViewById(R.id.ButtonSubmit).performClick();
		until("no answer to the post", () -> ShadowToast.shownToastCount() > toasts);
	}

	private static List<TopicModel> storedTopics() {
		// Reads the app's local store, not the blog, so tests can compare what was kept on each
		// side.
		return new SystemServiceImpl(RuntimeEnvironment.getApplication()).findTopics();
	}

	/** The writer's menu as it would be shown: its groups set by onPrepareOptionsMenu. */
	private static Menu shownMenu(AndrCtWriter writer) {
		// The PopupMenu only supplies an empty Menu to fill; it is never shown.
		Menu menu = new PopupMenu(writer, writer.findViewById(R.id.ButtonSubmit)).getMenu();
		// Create and then prepare, in that order, so item visibility reflects the login state as
		// on screen. Each call gives a fresh menu.
		writer.onCreateOptionsMenu(menu);
		writer.onPrepareOptionsMenu(menu);
		return menu;
	}

	/** Posts a topic through the writer and returns the topic list that opens after it. */
	private static TopicList post(AndrCtWriter writer, String title, String content, int category) throws Exception {
		((Spinner) writer.findViewById(R.id.SpinnerCategory)).setSelection(category);
		submit(writer, title, content);
		// Runs main-looper tasks due within the next second, so the writer's request to open the
		// list has been made before next reads it.
		shadowOf(Looper.getMainLooper()).idleFor(Duration.ofSeconds(1));
		return next(writer);
	}

	@Test
	public void logInRefusesEmptyFieldsAndWrongPasswordThenLoadsTheBlog() throws Exception {
		String url = startBlog("News", "Life");
		AndrCtWriter writer = openWriter();
		AlertDialog dialog = ShadowAlertDialog.getLatestAlertDialog();
		// Before any login the URL field is prefilled with the saved service URL.
		assertEquals(CommonUtils.getServiceURL(writer), text(dialog.findViewById(R.id.EditTextServiceUrl)));
		assertFalse(writer.findViewById(R.id.ButtonSubmit).isEnabled());

		// The empty password must be refused with the same message as a wrong one.
		login("writer", "", url);
		assertEquals(string(R.string.error_login_invalid), ShadowToast.getTextOfLatestToast());
		// The refused login is replaced by a new login dialog, not the one first shown.
		assertNotSame(dialog, ShadowAlertDialog.getLatestAlertDialog());
		login("writer", "wrong", url);
		assertEquals(string(R.string.error_login_invalid), ShadowToast.getTextOfLatestToast());
		assertTrue(ShadowAlertDialog.getLatestAlertDialog().isShowing());
		// A refused login saves no username.
		assertNull(CommonUtils.getUsername(writer));

		login("writer", "secret", url);
		assertEquals("writer", CommonUtils.getUsername(writer));
		assertEquals("secret", CommonUtils.getPassword(writer));
		assertEquals(url, CommonUtils.getServiceURL(writer));
		assertTrue(writer.findViewById(R.id.ButtonSubmit).isEnabled());
		assertEquals("Test Blog", text(writer.findViewById(R.id.TextViewHint)));
		Spinner categories = writer.findViewById(R.id.SpinnerCategory);
		// Categories keep the order given to startBlog: position 0 is News, position 1 is Life.
		assertEquals(2, categories.getCount());
		assertEquals("Life", categories.getItemAtPosition(1));
	}

	@Test
	public void postChecksTitleAndContentThenSendsAndStoresTheTopic() throws Exception {
		AndrCtWriter writer = loggedInWriter("News", "Life");
		submit(writer, "", "words");
		assertEquals(string(R.string.error_post_title), ShadowToast.getTextOfLatestToast());
		submit(writer, "First", "");
		assertEquals(string(R.string.error_post_content), ShadowToast.getTextOfLatestToast());
		assertTrue(storedTopics().isEmpty());

		// Category position 1 is Life. The server reports remote id 1, the list ['Life'], and the
		// text with its line break turned into <br/>.
		assertEquals(TopicList.class, post(writer, "First", "line one\nline two", 1).getClass());
		assertEquals(string(R.string.post_done), ShadowToast.getTextOfLatestToast());
		assertEquals("new 1 First ['Life'] line one<br/>line two", blogLine());
		TopicModel stored = storedTopics().get(0);
		assertEquals(Integer.valueOf(1), stored.getRemoteId());
		assertEquals("Life", stored.getCetegoryName());
		// Life, the second category, is expected to be stored with id 2.
		assertEquals(Integer.valueOf(2), stored.getCetegoryId());
		// The stored time must follow StringUtils.getDateStrOfNow's pattern, for example
		// 2000-01-31 09:05:00.
		assertTrue(stored.getUpdateTime().matches("\\d{4}-\\d\\d-\\d\\d \\d\\d:\\d\\d:\\d\\d"));
		// After a post the writer finishes and hands over to the list.
		assertTrue(writer.isFinishing());
	}

	/** Posts Older (News), then Newer (Life), and returns the list that opens after them. */
	private TopicList postTwo() throws Exception {
		// Older goes to News (position 0); then the list's post item reopens the writer, and Newer
		// goes to Life (position 1).
		TopicList list = post(loggedInWriter("News", "Life"), "Older", "a", 0);
		shadowOf(list).clickMenuItem(TopicList.MENU_POST);
		list = post(next(list), "Newer", "b", 1);
		// Drops the server's two "new" lines so a test's next blogLine sees only its own call.
		blogLine();
		blogLine();
		return list;
	}

	/**
	 * Builds the row view straight from the adapter, with no view to recycle, and reads the text
	 * of the child with that id.
	 */
	private static String row(TopicList list, int position, int id) {
		ListView rows = list.findViewById(android.R.id.list);
		return text(rows.getAdapter().getView(position, null, rows).findViewById(id));
	}

	@Test
	public void listShowsTheBlogNameCountAndNewestTopicFirst() throws Exception {
		TopicList list = postTwo();
		assertEquals("Test Blog (2)", text(list.findViewById(R.id.TextListHint)));
		assertEquals(2, ((ListView) list.findViewById(android.R.id.list)).getCount());
		assertEquals("Newer", row(list, 0, R.id.item));
		// The row's item_updatetime field is expected to show the category name.
		assertEquals("Life", row(list, 0, R.id.item_updatetime));
		assertEquals("Older", row(list, 1, R.id.item));
	}

	@Test
	public void editOpensTheTopicWithItsCategoryFirstAndSendsTheChange() throws Exception {
		TopicList list = postTwo();
		ContentValues goneCategory = new ContentValues();
		// 99 is not among the blog's category ids, which are 1 and 2 here, so Older now points at
		// a category the blog lacks.
		goneCategory.put(TopicModel.COLUME_CATEGORYID, 99);
		new DataBaseHelper(list).getWritableDatabase().update(TopicModel.TABLE_NAME, goneCategory, TopicModel.COLUME_TITLE + " = ?", new String[] {"Older"});
		((ListView) list.findViewById(android.R.id.list)).performItemClick(null, 0, 0);
		assertTrue(list.isFinishing());
		AndrCtWriter writer = next(list);
		assertEquals("Newer", text(writer.findViewById(R.id.EditTextTitle)));
		assertEquals("b", text(writer.findViewById(R.id.EditTextContent)));
		// Newer's own category, Life, must be selected even though it is second on the blog.
		assertEquals("Life", ((Spinner) writer.findViewById(R.id.SpinnerCategory)).getSelectedItem());

		submit(writer, "Newer", "b2");
		// An edit reuses Newer's remote id 2 instead of creating a third post.
		assertEquals("edit 2 Newer ['Life'] b2", blogLine());
		// The edit replaces the stored row in place: still two topics, with the changed one first.
		assertEquals(2, storedTopics().size());
		assertEquals("b2", storedTopics().get(0).getContent());
		shadowOf(Looper.getMainLooper()).idleFor(Duration.ofSeconds(1));
		list = next(writer);

		// a topic whose category is no longer on the blog, and one that is no longer stored
		((ListView) list.findViewById(android.R.id.list)).performItemClick(null, 1, 0);
		writer = next(list);
		assertTrue(writer.findViewById(R.id.ButtonSubmit).isEnabled());
		assertEquals(2, ((Spinner) writer.findViewById(R.id.SpinnerCategory)).getCount());
		// No stored topic has id 99; this step only requires that opening and settling the writer
		// does not throw.
		Robolectric.buildActivity(AndrCtWriter.class, new Intent(list, AndrCtWriter.class).putExtra(TopicModel.COLUME_ID, 99)).setup();
		settle();
	}

	@Test
	public void deleteRemovesTheSelectedTopicHereAndOnTheBlog() throws Exception {
		TopicList list = postTwo();
		ListView rows = list.findViewById(android.R.id.list);
		// In touch mode the list has no selection, so the first delete must leave both topics
		// stored.
		rows.onTouchModeChanged(true);
		shadowOf(list).clickMenuItem(TopicList.MENU_DELETE);
		assertEquals(2, storedTopics().size());

		// Position 1 is Older, whose remote id is 1, hence "delete 1" below.
		rows.setSelection(1);
		shadowOf(list).clickMenuItem(TopicList.MENU_DELETE);
		assertEquals(string(R.string.delete_done), ShadowToast.getTextOfLatestToast());
		assertEquals("delete 1", blogLine());
		assertEquals("Newer", storedTopics().get(0).getTitle());
		assertEquals(1, storedTopics().size());
		// The list, its count in the hint, and its rows all update without reopening the screen.
		assertEquals(1, rows.getCount());
		assertEquals("Test Blog (1)", text(list.findViewById(R.id.TextListHint)));
		assertEquals("Newer", row(list, 0, R.id.item));
	}

	@Test
	public void logoutErasesTheLoginAndTheWriterAsksAgain() throws Exception {
		AndrCtWriter writer = loggedInWriter("News");
		// Kept so the login dialog shown after logout can be checked for the same URL.
		String url = CommonUtils.getServiceURL(writer);
		assertTrue(shownMenu(writer).findItem(AndrCtWriter.MENU_ID_LOGOUT).isVisible());
		assertFalse(shownMenu(writer).findItem(AndrCtWriter.MENU_ID_LOGIN).isVisible());
		shadowOf(writer).clickMenuItem(AndrCtWriter.MENU_ID_LOGOUT);
		assertNull(CommonUtils.getUsername(writer));
		assertNull(CommonUtils.getPassword(writer));
		assertTrue(writer.isFinishing());

		// The finished writer asked for a new writer, which asks for a login again with the
		// service URL still filled in.
		writer = next(writer);
		AlertDialog dialog = ShadowAlertDialog.getLatestAlertDialog();
		assertEquals(url, text(dialog.findViewById(R.id.EditTextServiceUrl)));
		assertFalse(shownMenu(writer).findItem(AndrCtWriter.MENU_ID_LOGOUT).isVisible());
		assertTrue(shownMenu(writer).findItem(AndrCtWriter.MENU_ID_LOGIN).isVisible());
		shadowOf(writer).clickMenuItem(AndrCtWriter.MENU_ID_LOGIN);
		assertNotSame(dialog, ShadowAlertDialog.getLatestAlertDialog());
		// The login item must open yet another login dialog with its fields showing.
		assertTrue(ShadowAlertDialog.getLatestAlertDialog().findViewById(R.id.EditTextUsername).isShown());
	}

	@Test
	public void aboutShowsItsTextIconAndOk() throws Exception {
		AndrCtWriter writer = openWriter();
		shadowOf(writer).clickMenuItem(AndrCtWriter.MENU_ID_ABOUT);
		AlertDialog about = ShadowAlertDialog.getLatestAlertDialog();
		assertEquals(string(R.string.about), shadowOf(about).getTitle().toString());
		assertEquals(string(R.string.about_message), shadowOf(about).getMessage().toString());
		assertEquals(R.drawable.conect, shadowOf(about).getIconId());
		assertEquals(string(R.string.dialog_ok), about.getButton(DialogInterface.BUTTON_POSITIVE).getText().toString());
	}

	@Test
	public void menusAndCancelMoveBetweenScreens() throws Exception {
		// Each menu item and Cancel below must finish the current screen and ask for the next.
		AndrCtWriter writer = loggedInWriter("News");
		shadowOf(writer).clickMenuItem(AndrCtWriter.MENU_ID_LIST);
		assertTrue(writer.isFinishing());
		TopicList list = next(writer);
		shadowOf(list).clickMenuItem(TopicList.MENU_POST);
		assertTrue(list.isFinishing());
		writer = next(list);
		// A writer opened from the list's post item starts with an empty title.
		assertEquals("", text(writer.findViewById(R.id.EditTextTitle)));
		writer.findViewById(R.id.ButtonCancel).performClick();
		assertTrue(writer.isFinishing());
		list = next(writer);
		shadowOf(list).clickMenuItem(TopicList.MENU_POST);
		writer = next(list);
		shadowOf(writer).clickMenuItem(AndrCtWriter.MENU_ID_EXIT);
		assertTrue(writer.isFinishing());
	}

	@Test
	public void blogWithoutCategoriesDisablesThePage() throws Exception {
		// No categories are given, so the blog lists none.
		AndrCtWriter writer = loggedInWriter();
		assertEquals(string(R.string.error_no_category), ShadowToast.getTextOfLatestToast());
		for (int id : new int[] {R.id.ButtonSubmit, R.id.ButtonCancel, R.id.EditTextTitle, R.id.EditTextContent, R.id.SpinnerCategory}) {
			assertFalse(writer.findViewById(id).isEnabled());
		}
	}
}
