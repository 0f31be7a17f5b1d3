/*
 * Checks the file helpers against real files in a JUnit TemporaryFolder, which is deleted after
 * each test. The tests cover zip creation and extraction, XML reading and saving with dom4j,
 * directory trees as node lists, and downloads into a mock response. They also cover encrypted
 * copies of action files, encoding detection, and path and size text rules. write creates parent
 * folders before writing, so a nested tree can be laid out one file per line.
 * downloadFromAVirtualDirectory is the one test here that needs the started application.
 */
package cn.obbelix.qdk.file;

import static org.junit.Assert.assertArrayEquals;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;

import java.io.File;
import java.io.FileOutputStream;
import java.nio.charset.StandardCharsets;
import java.nio.file.Files;
import java.util.List;
import java.util.Random;
import java.util.zip.ZipEntry;
import java.util.zip.ZipOutputStream;

import org.dom4j.Document;
import org.dom4j.Element;
import org.junit.Rule;
import org.junit.Test;
import org.junit.rules.TemporaryFolder;
import org.springframework.mock.web.MockHttpServletResponse;

import cn.obbelix.qdk.html.tree.TreeNodeDTO;
import cn.obbelix.qdk.util.AdsUtil;
import cn.obbelix.qdk.util.EncodingDetect;
import cn.obbelix.qdk.util.StringUtil;

public class FileUtilitiesTest {
	@Rule
	public TemporaryFolder tmp = new TemporaryFolder();

	private File write(File dir, String name, byte[] data) throws Exception {
		File f = new File(dir, name);
		// Creating parent folders lets names such as "d/e/b.bin" build nested trees.
		f.getParentFile().mkdirs();
		Files.write(f.toPath(), data);
		return f;
	}

	private static byte[] bytes(File f) throws Exception {
		return Files.readAllBytes(f.toPath());
	}

	@Test
	public void zipMadeAndExtractedGivesTheSameBytes() throws Exception {
		File src = tmp.newFolder("src");
		byte[] bin = new byte[5000];
		// The fixed seed gives the same 5000 bytes on every run.
		new Random(11).nextBytes(bin);
		write(src, "a.txt", "第一行\n".getBytes(StandardCharsets.UTF_8));
		write(src, "d/e/b.bin", bin);
		// The out folder does not exist yet, so the compressor must create it.
		File zip = new File(tmp.getRoot(), "out/src.zip");
		new ZipCompressor(src, zip).compress(true);

		File dst = new File(tmp.getRoot(), "dst");
		assertTrue(new ZipExtractor(dst, zip).extract(true));
		assertArrayEquals("第一行\n".getBytes(StandardCharsets.UTF_8), bytes(new File(dst, "a.txt")));
		assertArrayEquals(bin, bytes(new File(dst, "d/e/b.bin")));
		// the TYPE=FILE action's unzip
		assertTrue(FileUtil.unzip(zip.getPath(), tmp.getRoot() + "/dst2"));
		assertArrayEquals(bin, bytes(new File(tmp.getRoot(), "dst2/d/e/b.bin")));
	}

	@Test
	public void extractorKeepsEntriesInsideItsDirectoryAndHonoursOverwrite() throws Exception {
		File zip = new File(tmp.getRoot(), "evil.zip");
		ZipOutputStream out = new ZipOutputStream(new FileOutputStream(zip));
		// "../escaped.txt" would land in the temporary root if honoured; "dir/" is a directory
		// entry with no data.
		for (String name : new String[] { "../escaped.txt", "dir/", "dir/kept.txt" }) {
			out.putNextEntry(new ZipEntry(name));
			if (!name.endsWith("/")) out.write("new".getBytes(StandardCharsets.US_ASCII));
			out.closeEntry();
		}
		out.close();
		File dst = tmp.newFolder("x");
		// A file "old" already sits where "dir/kept.txt" will be extracted.
		write(dst, "dir/kept.txt", "old".getBytes(StandardCharsets.US_ASCII));
		ZipExtractor ze = new ZipExtractor(dst, zip);
		// With overwrite off, the existing file is kept and extract still reports success.
		ze.setOverwrite(false);
		assertTrue(ze.extract(true));
		assertFalse(new File(tmp.getRoot(), "escaped.txt").exists());
		assertEquals("old", new String(bytes(new File(dst, "dir/kept.txt")), StandardCharsets.US_ASCII));
		ze.setOverwrite(true);
		assertTrue(ze.extract(true));
		assertEquals("new", new String(bytes(new File(dst, "dir/kept.txt")), StandardCharsets.US_ASCII));
	}

	@Test
	public void xmlFileReadAndWritten() throws Exception {
		// The second Context has a non-ASCII docBase, so saving and reopening checks that UTF-8
		// survives the round trip.
		File f = write(tmp.getRoot(), "server.xml", ("<?xml version=\"1.0\" encoding=\"UTF-8\"?>"
				+ "<Server><Host name=\"a\"><Context path=\"/x\" docBase=\"d\"/><Context path=\"/y\" docBase=\"中\"/></Host></Server>")
				.getBytes(StandardCharsets.UTF_8));
		Document doc = XmlUtil.openFile(f.getPath());
		Element host = XmlUtil.getChildElement(doc.getRootElement(), "Host", "name", "a");
		Element y = XmlUtil.getChildElement(host, "Context", "path", "/y");
		assertEquals("中", XmlUtil.getAttribute(y, "docBase").getValue());
		// Indexes count from 1: index 2 gives the second Context, the same element found by its
		// path.
		assertEquals(y, XmlUtil.getChildElementByIndex(host, "Context", 2));
		XmlUtil.getAttribute(y, "docBase").setValue("新");
		assertTrue(XmlUtil.saveXmlFile(doc, f.getPath()));

		// Reopened from disk, so the assertion sees what was saved, not the edited document in
		// memory.
		Element again = XmlUtil.getChildElementByIndex(XmlUtil.openFile(f.getPath()).getRootElement().element("Host"), "Context", 2);
		assertEquals("新", again.attributeValue("docBase"));
	}

	@Test
	public void xmlLookupRules() throws Exception {
		// The first Context has an empty a attribute; the second has no attributes and no
		// children.
		Element host = XmlUtil.openFile(write(tmp.getRoot(), "h.xml",
				"<Host><Context path=\"/x\" a=\"\"/><Context/></Host>".getBytes(StandardCharsets.UTF_8)).getPath()).getRootElement();
		// A missing file gives null instead of an exception.
		assertNull(XmlUtil.openFile(tmp.getRoot() + "/missing.xml"));
		// With two Context children, a count of 2 passes and 3 fails; index 3 also gives null.
		assertTrue(XmlUtil.hasElementByName(host, "Context", 2));
		assertFalse(XmlUtil.hasElementByName(host, "Context", 3));
		assertNull(XmlUtil.getChildElementByIndex(host, "Context", 3));
		assertNull(XmlUtil.getChildElement(host, "Context", "path", "/z"));
		// hasAttribute is true when the attribute is absent (its default value)
		Element first = XmlUtil.getChildElementByIndex(host, "Context", 1);
		assertFalse(XmlUtil.hasAttribute(first, "a"));
		assertTrue(XmlUtil.hasAttribute(first, "b"));
		// Host has child elements, so it is not an end node; the first Context has none.
		assertFalse(XmlUtil.isEndNodeElements(host));
		assertTrue(XmlUtil.isEndNodeElements(first));
		// Saving to a directory path fails and returns false.
		assertFalse(XmlUtil.saveXmlFile(host.getDocument(), tmp.getRoot().getPath()));
	}

	@Test
	public void fileContextsCreateMoveListAndDelete() throws Exception {
		File root = tmp.newFolder("root");
		String dir = root.getPath();
		assertTrue(FileUtil.createDirectory(dir, "sub"));
		write(root, "sub/one.txt", "1".getBytes(StandardCharsets.US_ASCII));
		write(root, "two", "22".getBytes(StandardCharsets.US_ASCII));
		// Both names are relative to dir, so "two" moves into sub as two.dat.
		assertTrue(FileUtil.moveAndRename(dir, "two", "sub/two.dat"));
		assertTrue(new File(root, "sub/two.dat").exists());

		FileNodeListDTO tree = new FileNodeListDTO(dir, true, true, 0);
		tree.initNodeSpaceForPrint();
		// Three nodes: sub, and the two files inside it.
		assertEquals(3, tree.size());
		TreeNodeDTO sub = tree.getNode("1");
		assertTrue(sub.isDirectory());
		assertFalse(sub.isEndNode());
		// Dotted ids give the path through the tree: "1.2" is the second child of node "1", turned
		// into a list index here.
		TreeNodeDTO two = tree.getNode(tree.getNodeArrayId("1.2"));
		// A node's value is its path relative to the listed root.
		assertEquals("/sub/" + two.getLabel(), two.getValue());
		assertEquals(2, two.getLevel());
		assertEquals("1", two.getParentIdStr());
		assertEquals("1.1", two.getSmallerBrotherIdStr());
		assertEquals("_+", two.getLevelSpace("|", "_", "+"));
		// folders only: the files are left out
		assertEquals(1, new FileNodeListDTO(dir, true, false, 0).size());

		// Lists the two files left in sub.
		assertEquals(2, new AllFileMsgOfDirDTO(root + "/sub", false, true).size());
		assertTrue(FileUtil.deleteFile(dir + "/sub", new String[] { "one.txt", "two.dat" }));
		assertTrue(FileUtil.deleteDirectory(dir, "sub"));
		assertFalse(new File(root, "sub").exists());
	}

	@Test
	public void downloadFromAVirtualDirectory() throws Exception {
		qdktest.TestApp.url("/"); // GlobalConstant reads the started application's configuration
		File root = tmp.newFolder("dl");
		write(root, "报告.doc", "doc".getBytes(StandardCharsets.US_ASCII));
		write(root, "README", "plain".getBytes(StandardCharsets.US_ASCII));
		MockHttpServletResponse res = new MockHttpServletResponse();
		// The non-ASCII name is sent in the header as its UTF-8 bytes read back as ISO-8859-1.
		assertTrue(DownloadFile.executeDownLoad(root.getPath(), "报告.doc", false, res));
		assertEquals("doc", res.getContentAsString());
		assertEquals("application/octet-stream;charset=UTF-8", res.getContentType());
		assertEquals("attachment;filename=" + new String("报告.doc".getBytes("UTF-8"), "ISO-8859-1"), res.getHeader("Content-Disposition"));

		// a name without an extension, from the virtual directory and by its full path
		res = new MockHttpServletResponse();
		assertTrue(DownloadFile.executeDownLoad(root.getPath(), "README", true, res));
		assertEquals("plain", res.getContentAsString());
		res = new MockHttpServletResponse();
		// The same file can also be named by one full path.
		assertTrue(DownloadFile.executeDownLoad(root.getPath() + "/README", true, res));
		assertEquals("plain", res.getContentAsString());

		write(tmp.getRoot(), "secret.txt", "s".getBytes(StandardCharsets.US_ASCII));
		res = new MockHttpServletResponse();
		// "../secret.txt" leads out of the root, so nothing is streamed; the not-found message is
		// written and false returned.
		assertFalse(DownloadFile.executeDownLoad(root.getPath(), "../secret.txt", true, res));
		assertEquals("没有找到可下载的文件或目录!", res.getContentAsString());
	}

	@Test
	public void encryptedActionFilesAreWrittenBesideEachOther() throws Exception {
		File in = tmp.newFolder("in");
		// a.action has a // comment line that is dropped and a "-- kept" that stays. b.sql loses
		// its "-- cut", and c.txt is not copied.
		write(in, "a.action", "// note\n[Q1,QUERY]\nselect 1 -- kept\n".getBytes(StandardCharsets.UTF_8));
		write(in, "b.sql", "select 2 -- cut\n".getBytes(StandardCharsets.UTF_8));
		write(in, "c.txt", "x".getBytes(StandardCharsets.UTF_8));
		File out = new File(tmp.getRoot(), "out");
		TxtFileUtil.encryptAndRemoveCommentsAllFile(in.getPath(), out.getPath(), true);
		String[] names = out.list();
		java.util.Arrays.sort(names);
		assertArrayEquals(new String[] { "a.action", "b.sql" }, names);
		List<String> a = Files.readAllLines(new File(out, "a.action").toPath(), StandardCharsets.UTF_8);
		assertEquals(2, a.size());
		// simpleEncrypt with 0 turns each written line back into its text.
		assertEquals("[Q1,QUERY]", StringUtil.simpleEncrypt(a.get(0), 0));
		assertEquals("select 1 -- kept", StringUtil.simpleEncrypt(a.get(1), 0));
		assertEquals("select 2", StringUtil.simpleEncrypt(Files.readAllLines(new File(out, "b.sql").toPath()).get(0), 0));
	}

	@Test
	public void textFileEncodingAndLines() throws Exception {
		// The same two characters as GBK and as UTF-8 bytes let the detector tell the two
		// encodings apart.
		File gbk = write(tmp.getRoot(), "g.action", "中文\n".getBytes("GBK"));
		File utf = write(tmp.getRoot(), "u.txt", "http://a/1\nhttp://a/2\n".getBytes(StandardCharsets.UTF_8));
		assertEquals("GBK", EncodingDetect.getJavaEncode(gbk.getPath()));
		assertEquals("UTF-8", EncodingDetect.getJavaEncode(utf.getPath()));
		assertEquals(java.util.Arrays.asList("http://a/1", "http://a/2"), AdsUtil.getAdUrls(utf.getPath()));
	}

	@Test
	public void pathAndSizeRules() throws Exception {
		// Backslashes become slashes and runs of separators collapse to one.
		assertEquals("a/b/c", FileUtil.standardizationPath("a\\\\b///c"));
		assertEquals("/x/y", FileUtil.parentDirectory("/x/y/z.txt"));
		// A trailing slash is ignored, so "a/b/" has parent "a".
		assertEquals("a", FileUtil.parentDirectory("a/b/"));
		// Only the last extension is returned, with its dot.
		assertEquals(".gz", FileUtil.getFileExtendName("a.tar.gz"));
		assertEquals("z", FileUtil.getNameExcludeExtendName("c:\\x\\z.txt"));
		// 1234567 bytes show as "1.2 MB" with one decimal; 999 stays in bytes.
		assertEquals("1.2 MB", FileUtil.fileSizeText(1234567));
		assertEquals("999 bytes", FileUtil.fileSizeText(999));
		File src = tmp.newFolder("cp");
		write(src, "1.txt", new byte[3]);
		write(src, "s/2.txt", new byte[4]);
		write(src, "s/t/3.txt", new byte[5]);
		// Three files are copied, and their sizes add up to 3 + 4 + 5 = 12 bytes.
		assertEquals(3, FileUtil.copyFiles(src.getPath(), tmp.getRoot() + "/cp2"));
		assertEquals(12, new FileUtil().fileOrDirSize(tmp.getRoot() + "/cp2"));
		// A missing source gives -1 instead of a count.
		assertEquals(-1, FileUtil.copyFiles(tmp.getRoot() + "/none", tmp.getRoot() + "/cp3"));
		// a copy onto itself keeps the file
		File one = new File(src, "1.txt");
		assertTrue(FileUtil.copy(one.getPath(), one.getPath()));
		assertEquals(3, one.length());
	}
}
