// 聊天窗口：输入区、工具栏、新消息、拖放文件

// 输入区最后的光标位置（焦点移到表情框、文件框时插入用）
var lastRange = null;

// 待发送的内容
function getWaitSend() {
	var input = document.getElementById('input');
	return input ? String(input.innerHTML) : '';
}

function saveRange() {
	var sel = window.getSelection();
	var input = document.getElementById('input');
	if (sel.rangeCount > 0) {
		var range = sel.getRangeAt(0);
		if (range.commonAncestorContainer == input || $.contains(input, range.commonAncestorContainer)) {
			lastRange = range.cloneRange();
		}
	}
}

// 恢复输入区的光标，没有则放到最后
function restoreRange() {
	var input = document.getElementById('input');
	input.focus();
	if (lastRange == null) {
		lastRange = document.createRange();
		lastRange.selectNodeContents(input);
		lastRange.collapse(false);
	}
	var sel = window.getSelection();
	sel.removeAllRanges();
	sel.addRange(lastRange);
	return lastRange;
}

// 在光标处插入表情、图片或粘贴的内容
function insertCurrentHtml(id) {
	var html = WinGetSendData(String(id));
	if (html == null) {
		return;
	}
	var range = restoreRange();
	range.deleteContents();
	var frag = range.createContextualFragment(html);
	var last = frag.lastChild;
	range.insertNode(frag);
	if (last) {
		range.setStartAfter(last);
		range.collapse(true);
	}
	var sel = window.getSelection();
	sel.removeAllRanges();
	sel.addRange(range);
	saveRange();
}

// 新消息加到列表，已有则替换
function insertLastHtml(id) {
	var html = WinGetSendData(String(id));
	if (html == null) {
		return;
	}
	var old = document.getElementById(id);
	if (old) {
		$(old).replaceWith(html);
	} else {
		$('#msg-list').append(html);
	}
	scrollBottom();
}

function removeMessage(msgid) {
	$('#' + msgid).remove();
}

// 清空输入区
function clearBody() {
	$('#input').html('');
	lastRange = null;
}

function doCut() {
	restoreRange();
	document.execCommand('cut');
}

function doCopy() {
	restoreRange();
	document.execCommand('copy');
}

function selectAllText() {
	lastRange = document.createRange();
	lastRange.selectNodeContents(document.getElementById('input'));
	restoreRange();
}

function setFontName(name) {
	restoreRange();
	document.execCommand('fontName', false, name);
}

function setFontSize(size) {
	restoreRange();
	document.execCommand('fontSize', false, parseInt(size));
}

function serFontWeight(weight) {
	restoreRange();
	document.execCommand('bold');
}

function replaceSelectionColor(color) {
	restoreRange();
	document.execCommand('foreColor', false, color.charAt(0) == '#' ? color : '#' + color);
}

function deleteText() {
	restoreRange();
	document.execCommand('delete');
}

// 拖入的文件地址：取第一种带 file: 地址的数据（WebKit 只在 text/html 中给出外部拖入的文件）
function dropFiles(data) {
	var types = ['text/uri-list', 'URL', 'Text', 'text/html'];
	for (var i = 0; i < types.length; i++) {
		try {
			var files = data.getData(types[i]).match(/file:\/\/[^\s<>"]+/g);
			if (files) {
				return files;
			}
		} catch (e) {
		}
	}
	return [];
}

$(document).on('keydown', '#input', function(e) {
	// 回车发送时 Ctrl+回车换行
	if (e.keyCode == 13 && e.ctrlKey) {
		e.preventDefault();
		document.execCommand('insertLineBreak');
	}
});

$(document).on('mouseup keyup', function() {
	saveRange();
	JavaTextSelect(String(window.getSelection()));
});

$(document).on('focusout', '#input', saveRange);

// 粘贴由窗口处理：IE 中 Ctrl+V 被窗口拦截，其他粘贴交给 JavaPasteProcess；
// WebKit 中 Ctrl+V 在窗口粘贴后仍会到页面，且回调中不能再执行页面脚本，只阻止重复粘贴
$(document).on('paste', '#input', function(e) {
	if (!document.documentMode || JavaPasteProcess() === false) {
		e.preventDefault();
	}
});

// 工具栏不抢输入区的焦点
$(document).on('mousedown', '#toolbar', false);

// 页面内不拖出（同窗口的 setDragDetect(false)）
$(document).on('dragstart', false);

$(document).on('dragenter dragover', function(e) {
	e.preventDefault();
});

// 拖入文件：每个文件发送一次
$(document).on('drop', function(e) {
	e.preventDefault();
	var files = dropFiles(e.originalEvent.dataTransfer);
	for (var i = 0; i < files.length; i++) {
		sendDropFile(files[i]);
	}
});
