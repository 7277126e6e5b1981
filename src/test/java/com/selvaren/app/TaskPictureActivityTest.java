/*
 * Tests the screen where a task's screenshot is picked and uploaded. open wraps the task in the
 * server's envelope, errno 0 with the task as data, parses it into a TaskDetailBean and passes it
 * as the "data" extra. pick runs the two hops of a selection: the image click starts
 * SelectTaskPicActivity for result, that activity starts an ACTION_PICK intent, the test answers
 * it with a file Uri, and the selector's result is handed back to the picture screen. Submitting
 * then uploads to the test server, whose t_download record task reads back.
 */
package com.selvaren.app;

import android.app.Activity;
import android.content.Intent;
import android.net.Uri;
import android.view.View;
import android.widget.TextView;

import com.selvaren.app.bean.TaskDetailBean;
import com.selvaren.app.utils.FileUtils;

import org.json.JSONObject;
import org.junit.Test;
import org.robolectric.Robolectric;
import org.robolectric.android.controller.ActivityController;
import org.robolectric.shadows.ShadowActivity;
import org.robolectric.shadows.ShadowDialog;
import org.robolectric.shadows.ShadowToast;

import java.io.File;
import java.nio.file.Files;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

public class TaskPictureActivityTest extends ServerTestBase {
	private TaskPictureActivity picture;

	/** Opens the picture task as the task detail passes it, with the task as the server holds it. */
	private void open(JSONObject task) throws Exception {
		TaskDetailBean data = new TaskDetailBean();
		// parseResult reads the same envelope the detail request returns, so the bean matches what
		// TaskListDetailActivity would pass.
		data.parseResult(new JSONObject().put("errno", 0).put("data", task));
		Intent intent = new Intent(context, TaskPictureActivity.class).putExtra("data", data);
		picture = Robolectric.buildActivity(TaskPictureActivity.class, intent).setup().get();
	}

	private JSONObject task() throws Exception {
		// The live server record, so puts on it change both what open passes and what the server
		// holds.
		return server.data.getJSONObject("tasks").getJSONObject("t_download");
	}

	private int visibility(int id) {
		return picture.findViewById(id).getVisibility();
	}

	private String text(int id) {
		return ((TextView) picture.findViewById(id)).getText().toString();
	}

	/** Picks a picture from the device's images through SelectTaskPicActivity. */
	private void pick(File file) {
		picture.findViewById(R.id.img_submit).performClick();
		// pick needs the click to have started an activity for result; if it did not, select is
		// null and the next line throws.
		ShadowActivity.IntentForResult select = shadowOf(picture).getNextStartedActivityForResult();
		ActivityController<SelectTaskPicActivity> selector = Robolectric.buildActivity(SelectTaskPicActivity.class,
				select.intent).setup();
		ShadowActivity.IntentForResult gallery = shadowOf(selector.get()).getNextStartedActivityForResult();
		assertEquals(Intent.ACTION_PICK, gallery.intent.getAction());
		shadowOf(selector.get()).receiveResult(gallery.intent, Activity.RESULT_OK, new Intent().setData(Uri.fromFile(file)));
		// The selector finishes itself after the gallery result, and its result code and intent
		// are forwarded unchanged.
		assertTrue(selector.get().isFinishing());
		shadowOf(picture).receiveResult(select.intent, shadowOf(selector.get()).getResultCode(),
				shadowOf(selector.get()).getResultIntent());
	}

	@Test
	public void uploadsThePickedPicture() throws Exception {
		File shot = new File(context.getCacheDir(), "shot.png");
		// The copy goes into the cache dir so the picked Uri points at a real image file.
		Files.copy(new File("stubs/server/files/sample.png").toPath(), shot.toPath());
		open(task());
		assertEquals(View.VISIBLE, visibility(R.id.txt_img_tip));
		assertEquals(View.GONE, visibility(R.id.layout_status));
		// Submitting before a picture is picked opens no dialog.
		picture.findViewById(R.id.btn_submit_img).performClick();
		assertNull(ShadowDialog.getLatestDialog());

		pick(shot);
		assertEquals(View.GONE, visibility(R.id.txt_img_tip));
		picture.findViewById(R.id.btn_submit_img).performClick();
		waitFor(() -> "上传成功".equals(ShadowToast.getTextOfLatestToast()));
		assertEquals(View.VISIBLE, visibility(R.id.layout_status));
		assertEquals("已提交，等待审核", text(R.id.txt_submit_status));
		assertEquals(View.GONE, visibility(R.id.btn_submit_img));
		// The app's working folder is left empty after the upload.
		assertEquals(0, new File(FileUtils.APP_PATH).listFiles().length);
		// The server stores the upload as a zip named by the gid, and records myImage as the gid
		// plus the file name.
		assertTrue(new File(server.uploadDir(), "t_download.zip").isFile());
		assertEquals(server.url() + "/uploads/t_download_shot.png", task().getString("myImage"));
		assertEquals(1, task().getInt("status"));
		// Returning after a successful upload sets RESULT_OK for the detail screen.
		picture.findViewById(R.id.btn_return).performClick();
		assertEquals(Activity.RESULT_OK, shadowOf(picture).getResultCode());
	}

	@Test
	public void showsEachStateOfTheTask() throws Exception {
		// Status 1 and 2 each put their own label on the submit button and hide both the tip and
		// the status layout.
		open(task().put("status", 1));
		assertEquals("审核中", text(R.id.btn_submit_img));
		assertEquals(View.GONE, visibility(R.id.txt_img_tip));
		assertEquals(View.GONE, visibility(R.id.layout_status));
		open(task().put("status", 2));
		assertEquals("审核未通过", text(R.id.btn_submit_img));
		// Status 0 with a stored image shows the status layout and hides the button, and the image
		// no longer starts a picker.
		open(task().put("status", 0).put("myImage", server.url() + "/files/sample.png"));
		assertEquals(View.VISIBLE, visibility(R.id.layout_status));
		assertEquals(View.GONE, visibility(R.id.btn_submit_img));
		picture.findViewById(R.id.img_submit).performClick();
		assertNull(shadowOf(picture).getNextStartedActivity());
		// Without task data there is nothing to submit a picture for.
		picture = Robolectric.buildActivity(TaskPictureActivity.class).setup().get();
		picture.findViewById(R.id.img_submit).performClick();
		assertNull(shadowOf(picture).getNextStartedActivity());
	}

	@Test
	public void showsTheServersErrorAndAFailedZipOnlyEndsTheDialog() throws Exception {
		File shot = new File(context.getCacheDir(), "shot.png");
		Files.copy(new File("stubs/server/files/sample.png").toPath(), shot.toPath());
		// A copy of the record with an unknown gid, so the server answers with its error while its
		// own record stays unchanged.
		open(new JSONObject(task().toString()).put("gid", "t_none"));
		pick(shot);
		picture.findViewById(R.id.btn_submit_img).performClick();
		// The server's error text is shown as a toast, and the dialog is dismissed.
		waitFor(() -> "任务不存在".equals(ShadowToast.getTextOfLatestToast()));
		assertFalse(ShadowDialog.getLatestDialog().isShowing());
		assertEquals(View.GONE, visibility(R.id.layout_status));

		open(task());
		// gone.png is never created, so building the upload fails.
		pick(new File(context.getCacheDir(), "gone.png"));
		picture.findViewById(R.id.btn_submit_img).performClick();
		assertFalse(ShadowDialog.getLatestDialog().isShowing());
		// The count stays at the one earlier error toast, so the failed file only dismisses the
		// dialog and shows nothing.
		assertEquals(1, ShadowToast.shownToastCount());
	}
}
