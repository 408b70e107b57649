package com.evletec.v8.im.utils;

import static org.junit.jupiter.api.Assertions.assertEquals;

import org.junit.jupiter.api.Test;

/**
 * 下载的文件名取自 Content-Disposition：结尾不带分号、后面还有别的参数时，都只取引号里的文件名
 */
class HttpDispositionUtilsTest {

	@Test
	void nameExtensionAndFolderComeFromTheirOwnQuotes() {
		String plain = "attachment; filename=\"季度报告.v2.pdf\"";
		assertEquals("季度报告.v2", HttpDispositionUtils.getFileName(plain));
		assertEquals(".pdf", HttpDispositionUtils.getFileExtName(plain));
		String upload = "form-data; name=\"file\"; filename=\"a.txt\"; folderid=\"F01\";";
		assertEquals("a", HttpDispositionUtils.getFileName(upload));
		assertEquals(".txt", HttpDispositionUtils.getFileExtName(upload));
		assertEquals("F01", HttpDispositionUtils.getFolderid(upload));
	}
}
