package com.velritix.basiccore.sprite;

import android.util.Base64;
import android.util.Xml;

import com.velritix.basiccore.engine.AtlasManager;
import com.velritix.basiccore.engine.GameEngine;
import com.velritix.basiccore.engine.Tileset;
import com.velritix.basiccore.engine.TilesetAtlas;

import org.xmlpull.v1.XmlPullParser;

import java.io.ByteArrayInputStream;
import java.io.ByteArrayOutputStream;
import java.io.File;
import java.io.FileInputStream;
import java.io.InputStream;
import java.util.ArrayList;
import java.util.List;
import java.util.zip.GZIPInputStream;
import java.util.zip.InflaterInputStream;

/**
 * A tile map read from a Tiled (TMX) file: its layers of tile ids and the tilesets the ids refer
 * to. Each tileset is placed in its own atlas and queued for loading.
 */
public final class TileMap {

	/** A tileset of the map; its tiles have the ids firstGid, firstGid+1, ... */
	public static final class TileEntry {
		public int firstGid;
		public Tileset tileset;
	}

	/** One layer of tile ids, indexed [row][column]. */
	public static final class TileLayer {
		public int[][] data;
	}

	public int rows;
	public int columns;
	public float cellWidth;
	public float cellHeight;
	public List<TileLayer> layers = new ArrayList<TileLayer>();
	public List<TileEntry> tileSets = new ArrayList<TileEntry>();

	/**
	 * Reads the map; returns null when the file is not a tile map.
	 */
	public static TileMap load(String path) throws Exception {
		File file = new File(path);
		String dir = file.getParent();
		TileMap map = null;
		InputStream in = new FileInputStream(file);
		try {
			XmlPullParser parser = Xml.newPullParser();
			parser.setInput(in, null);
			TileEntry entry = null;
			TileLayer layer = null;
			String encoding = null, compression = null;
			int tileIndex = 0;
			int tileW = 0, tileH = 0;
			for (int event = parser.getEventType(); event != XmlPullParser.END_DOCUMENT; event = parser.next()) {
				if (event == XmlPullParser.START_TAG) {
					String tag = parser.getName();
					if (tag.equals("map")) {
						map = new TileMap();
						map.columns = intAttr(parser, "width", 0);
						map.rows = intAttr(parser, "height", 0);
						map.cellWidth = intAttr(parser, "tilewidth", 0);
						map.cellHeight = intAttr(parser, "tileheight", 0);
					} else if (map == null) {
						return null;
					} else if (tag.equals("tileset")) {
						entry = new TileEntry();
						entry.firstGid = intAttr(parser, "firstgid", 1);
						String source = parser.getAttributeValue(null, "source");
						if (source != null) {
							// External tileset file: read its tile size and image.
							entry.tileset = loadExternal(new File(dir, source));
							map.addEntry(entry);
							entry = null;
						} else {
							tileW = intAttr(parser, "tilewidth", (int) map.cellWidth);
							tileH = intAttr(parser, "tileheight", (int) map.cellHeight);
						}
					} else if (tag.equals("image") && entry != null) {
						entry.tileset = makeTileset(dir, parser, tileW, tileH);
					} else if (tag.equals("layer")) {
						layer = new TileLayer();
						layer.data = new int[map.rows][map.columns];
						tileIndex = 0;
					} else if (tag.equals("data") && layer != null) {
						encoding = parser.getAttributeValue(null, "encoding");
						compression = parser.getAttributeValue(null, "compression");
						if (encoding != null) {
							readData(layer, map.columns, parser.nextText().trim(), encoding, compression);
						}
					} else if (tag.equals("tile") && layer != null) {
						// Unencoded data: one <tile gid=".."/> per cell.
						if (tileIndex < map.rows * map.columns)
							layer.data[tileIndex / map.columns][tileIndex % map.columns] = (int) longAttr(parser, "gid", 0);
						tileIndex++;
					}
				} else if (event == XmlPullParser.END_TAG) {
					String tag = parser.getName();
					if (tag.equals("tileset") && entry != null) {
						map.addEntry(entry);
						entry = null;
					} else if (tag.equals("layer") && layer != null) {
						map.layers.add(layer);
						layer = null;
					}
				}
			}
		} finally {
			in.close();
		}
		return map;
	}

	// Keeps the tilesets in ascending firstGid order, which TileGridSprite relies on.
	private void addEntry(TileEntry entry) {
		if (entry.tileset == null)
			return;
		int i = tileSets.size();
		while (i > 0 && tileSets.get(i - 1).firstGid > entry.firstGid)
			i--;
		tileSets.add(i, entry);
	}

	private static Tileset loadExternal(File tsx) throws Exception {
		InputStream in = new FileInputStream(tsx);
		try {
			XmlPullParser parser = Xml.newPullParser();
			parser.setInput(in, null);
			int tileW = 0, tileH = 0;
			for (int event = parser.getEventType(); event != XmlPullParser.END_DOCUMENT; event = parser.next()) {
				if (event != XmlPullParser.START_TAG)
					continue;
				if (parser.getName().equals("tileset")) {
					tileW = intAttr(parser, "tilewidth", 0);
					tileH = intAttr(parser, "tileheight", 0);
				} else if (parser.getName().equals("image")) {
					return makeTileset(tsx.getParent(), parser, tileW, tileH);
				}
			}
		} finally {
			in.close();
		}
		return null;
	}

	// Builds the tileset of an <image> element, splits it into tiles and queues it in an atlas
	// of its own.
	private static Tileset makeTileset(String dir, XmlPullParser parser, int tileW, int tileH) {
		String source = parser.getAttributeValue(null, "source");
		if (source == null)
			return null;
		Tileset tileset = new Tileset(new File(dir, source).getPath());
		if (tileset.width <= 0 || tileset.height <= 0) {
			tileset.width = intAttr(parser, "width", 0);
			tileset.height = intAttr(parser, "height", 0);
		}
		if (tileset.width <= 0 || tileset.height <= 0 || tileW <= 0 || tileH <= 0)
			return null;
		tileset.setTiles(Math.max(1, tileset.width / tileW), Math.max(1, tileset.height / tileH));
		TilesetAtlas atlas = new TilesetAtlas(GameEngine.nextPow2(tileset.width), GameEngine.nextPow2(tileset.height));
		atlas.addTileset(tileset, 0, 0);
		AtlasManager.queueLoad(atlas);
		return tileset;
	}

	private static void readData(TileLayer layer, int columns, String text, String encoding, String compression) throws Exception {
		int count = layer.data.length * columns;
		if (encoding.equals("csv")) {
			String[] values = text.split("\\s*,\\s*");
			for (int i = 0; i < values.length && i < count; i++) {
				if (values[i].length() > 0)
					layer.data[i / columns][i % columns] = (int) Long.parseLong(values[i].trim());
			}
			return;
		}
		byte[] bytes = Base64.decode(text, Base64.DEFAULT);
		InputStream in = new ByteArrayInputStream(bytes);
		if ("zlib".equals(compression))
			in = new InflaterInputStream(in);
		else if ("gzip".equals(compression))
			in = new GZIPInputStream(in);
		ByteArrayOutputStream out = new ByteArrayOutputStream();
		byte[] buf = new byte[4096];
		for (int n; (n = in.read(buf)) > 0; )
			out.write(buf, 0, n);
		bytes = out.toByteArray();
		// Little-endian 32-bit ids, row by row.
		for (int i = 0; i < count && i * 4 + 3 < bytes.length; i++) {
			layer.data[i / columns][i % columns] = (bytes[i * 4] & 0xff) | (bytes[i * 4 + 1] & 0xff) << 8
					| (bytes[i * 4 + 2] & 0xff) << 16 | (bytes[i * 4 + 3] & 0xff) << 24;
		}
	}

	private static int intAttr(XmlPullParser parser, String name, int def) {
		return (int) longAttr(parser, name, def);
	}

	private static long longAttr(XmlPullParser parser, String name, long def) {
		String value = parser.getAttributeValue(null, name);
		if (value == null)
			return def;
		try {
			return Long.parseLong(value.trim());
		} catch (NumberFormatException e) {
			return def;
		}
	}
}
