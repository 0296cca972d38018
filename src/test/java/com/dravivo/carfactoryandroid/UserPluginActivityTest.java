/*
 * Three tests run the plugin screens against server data. The first opens the plugin link, which
 * lists the user's plugins, then taps the first one and checks that it opens the unpacked
 * index.html in CordovaWebActivity. The second installs a plugin from the list and detail screens
 * and checks that the server records the user and the zip is cached. Its RESULT_OK is then passed
 * by hand to the list and then the grid, which reloads to show the new plugin. The third
 * uninstalls a plugin in delete mode and checks that its installedBy list on the server is
 * emptied.
 */
package com.dravivo.carfactoryandroid;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.content.Intent;
import android.view.View;
import android.webkit.WebView;
import android.widget.GridView;
import android.widget.ListView;

import com.dorverix.geonlinelearning.model.Plugin;
import com.dorverix.geonlinelearning.utils.Utils;
import com.google.gson.JsonArray;
import com.google.gson.JsonElement;
import com.google.gson.JsonPrimitive;

import org.junit.Test;

import java.io.File;
import java.nio.charset.StandardCharsets;
import java.nio.file.Files;

public class UserPluginActivityTest extends AppTestCase {

	@Test
	public void aPluginLinkListsTheUsersPluginsAndATapOpensTheUnpackedZip() throws Exception {
		Activity home = signIn("zhangwei", "zw123456");
		Utils.openUrlScheme(home, "sgmels://plugin");
		Activity plugins = open(started(UserPluginActivity.class));
		waitForText(plugins, "添加插件");
		// visibleText joins the screen's visible texts with " | ". The grid shows the installed
		// plugins followed by the add tile.
		assertEquals("返回 | 我的插件 | 保养计算器 | 1 | 经销商地图 | 添加插件", visibleText(plugins.getWindow().getDecorView()));
		GridView grid = (GridView) plugins.findViewById(R.id.gridView1);
		grid.performItemClick(grid.getChildAt(0), 0, 0);
		Intent web = started(CordovaWebActivity.class);
		assertTrue(web.getBooleanExtra("simple_mode", false));
		String url = web.getStringExtra("url");
		assertEquals("file://" + Plugin.getUnzipDir(app) + "/index.html", url);
		assertTrue(new String(Files.readAllBytes(new File(url.substring(7)).toPath()), StandardCharsets.UTF_8)
				.contains("<h1>保养计算器</h1>"));
		Activity page = open(web);
		// The web screen must load that same url into its WebView.
		assertEquals(url, shadowOf((WebView) page.findViewById(R.id.webview)).getLastLoadedUrl());
	}

	@Test
	public void aPluginIsInstalledFromTheListWithItsZip() throws Exception {
		signIn("zhangwei", "zw123456");
		Activity plugins = open(new Intent(app, UserPluginActivity.class));
		waitForText(plugins, "添加插件");
		GridView grid = (GridView) plugins.findViewById(R.id.gridView1);
		// Child 2 is the tile after the two installed plugins, and tapping it opens
		// PluginListActivity.
		grid.performItemClick(grid.getChildAt(2), 2, 2);
		Intent listIntent = started(PluginListActivity.class);
		Activity list = open(listIntent);
		waitForText(list, "配件查询");
		assertEquals("返回 | 插件列表 | 配件查询 | 试驾预约", visibleText(list.getWindow().getDecorView()));
		((ListView) list.findViewById(R.id.listView1)).performItemClick(null, 0, 0);
		Intent detailIntent = started(PluginDetailActivity.class);
		Activity detail = open(detailIntent);
		waitForText(detail, "按配件号或名称查询原厂配件价格与库存。");
		detail.findViewById(R.id.install_button_plugin_detail).performClick();
		// Installing finishes the detail screen. The checks that follow need plug3's installedBy
		// to hold zhangwei, the zip at the plugin's cache path and a RESULT_OK result.
		waitFor(detail::isFinishing);
		assertTrue(installedBy("plug3").contains(new JsonPrimitive("zhangwei")));
		Plugin plugin = detailIntent.getParcelableExtra(PluginDetailActivity.INTENT_KEY_PLUGIN);
		assertTrue(new File(plugin.getCachePath(app)).exists());
		assertEquals(Activity.RESULT_OK, shadowOf(detail).getResultCode());

		// Each result is delivered by hand, from the detail screen to the list and then to the
		// grid. The list must pass RESULT_OK on for the grid to reload and show 配件查询.
		shadowOf(list).receiveResult(detailIntent, Activity.RESULT_OK, new Intent());
		assertEquals(Activity.RESULT_OK, shadowOf(list).getResultCode());
		shadowOf(plugins).receiveResult(listIntent, Activity.RESULT_OK, new Intent());
		waitForText(plugins, "配件查询");
	}

	@Test
	public void inDeleteModeATapUninstallsThePlugin() throws Exception {
		signIn("zhangwei", "zw123456");
		Activity plugins = open(new Intent(app, UserPluginActivity.class));
		waitForText(plugins, "添加插件");
		GridView grid = (GridView) plugins.findViewById(R.id.gridView1);
		// Calls the long-click listener directly, then settle lets the grid redraw each cell with
		// its delete button.
		grid.getOnItemLongClickListener().onItemLongClick(grid, grid.getChildAt(0), 0, 0);
		settle();
		assertEquals(View.VISIBLE, grid.getChildAt(0).findViewById(R.id.delete_button_user_plugin).getVisibility());
		// In delete mode a tap removes the plugin instead of opening it.
		grid.performItemClick(grid.getChildAt(0), 0, 0);
		waitFor(() -> !visibleText(grid).contains("保养计算器"));
		assertEquals(new JsonArray(), installedBy("plug1"));
	}

	/**
	 * Scans the server's plugins for the given id and returns its installedBy array, or null when
	 * no plugin has that id.
	 */
	private JsonArray installedBy(String pluginId) {
		for (JsonElement plugin : server.data.getAsJsonArray("plugins")) {
			if (plugin.getAsJsonObject().get("id").getAsString().equals(pluginId)) {
				return plugin.getAsJsonObject().getAsJsonArray("installedBy");
			}
		}
		return null;
	}

	/**
	 * Polls nextStarted until an intent for the given screen appears, and any intent for another
	 * screen is taken and skipped.
	 */
	private Intent started(Class<?> screen) throws Exception {
		Intent[] next = new Intent[1];
		waitFor(() -> (next[0] = nextStarted()) != null && next[0].getComponent().getClassName().equals(screen.getName()));
		return next[0];
	}
}
