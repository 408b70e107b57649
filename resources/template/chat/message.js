// 消息列表（chat.html 与 chat-show.html 共用）：加载记录、文件传输状态、图片和文件操作、右键菜单

window.onerror = function(msg, url, line, col, error) {
	java('JavaScriptError', String(msg), String(url), String(line), String(col), String(error));
};

// 调用窗口注册的Java函数，未注册则忽略（各页面注册的函数不同）
function java(name) {
	if (typeof window[name] == 'function') {
		return window[name].apply(window, Array.prototype.slice.call(arguments, 1));
	}
}

function scrollBottom() {
	var list = document.getElementById('msg-list');
	list.scrollTop = list.scrollHeight;
}

// 加载消息记录，替换列表
function loadChatHistory(id) {
	$('#msg-list').html(java('JavaLoadChatHistory', String(id)) || '');
	scrollBottom();
}

function fileOf(el) {
	return $(el).closest('.chat-file');
}

// 文件传输进度
function updateProgress(fileId, percent, processed, total) {
	$('#' + fileId).find('.file-progress').css('width', percent + '%').show();
}

// 文件传输完成：隐藏进度和传输栏，显示文件栏
function onDownloadCompletedDo(fileId, path) {
	var file = $('#' + fileId);
	file.find('.file-progress, .file-tranbar').hide();
	file.find('.file-bar').show();
	file.addClass('active').attr('fileurl', path);
}

function hideFileProcess(fileId) {
	$('#' + fileId).find('.file-progress').hide();
}

function changefileShowSize(fileId, size) {
	$('#' + fileId).find('.file-size').text(size);
}

// 图片下载完成或失败：显示图片，记下原图路径
function changefileUrl(imageId, fileUrl, url) {
	$('#' + imageId).attr({ src: /^[a-zA-Z]:/.test(url) ? 'file:///' + url : url, fileurl: fileUrl });
}

// 复制用的文字：表情为[classical,3]，图片为[image,id]
function copyText(content) {
	var sel = window.getSelection();
	var node = $('<div>');
	var range = sel.rangeCount > 0 && !sel.isCollapsed ? sel.getRangeAt(0) : null;
	if (range && (range.commonAncestorContainer == content || $.contains(content, range.commonAncestorContainer))) {
		node.append(range.cloneContents());
	} else {
		node.append($(content).contents().clone());
	}
	node.find('img[face]').replaceWith(function() { return '[' + $(this).attr('face') + ']'; });
	node.find('img.chat-image').replaceWith(function() { return '[image,' + this.id + ']'; });
	node.find('.chat-file').replaceWith(function() { return $(this).find('.file-name').text(); });
	node.find('br').replaceWith('\n');
	return node.text();
}

$(document).on('click', 'img.chat-image', function() {
	if ($(this).attr('fileurl')) {
		java('JavashowImage', $(this).attr('fileurl'));
	}
});

$(document).on('click', '.chat-file.active .file-open', function() {
	java('JavaopenFileUrl', fileOf(this).attr('fileurl'));
});

$(document).on('dblclick', '.chat-file.active', function() {
	java('JavaopenFileUrl', $(this).attr('fileurl'));
});

$(document).on('click', '.chat-file.active .file-folder', function() {
	java('JavaopenFolderUrl', fileOf(this).attr('fileurl'));
});

$(document).on('click', '.chat-file.active .file-forward', function() {
	java('JavaTransferFile', fileOf(this).attr('id'));
});

// 暂停/继续上传
$(document).on('click', '.file-switch', function() {
	java('JavaSwitchTsFile', fileOf(this).attr('id'));
	$(this).text($(this).text() == '暂停' ? '继续' : '暂停');
});

$(document).on('click', '.file-cancel', function() {
	java('JavaCancelTsFile', fileOf(this).attr('id'));
});

$(document).on('contextmenu', '#msg-list .chat-file, #msg-list img.chat-image', function(e) {
	e.preventDefault();
	e.stopPropagation();
	java('ClientShowFileNemu', $(this).closest('[msgid]').attr('msgid'), this.id, $(this).attr('fileurl') || '');
});

$(document).on('contextmenu', '#msg-list .msg-content', function(e) {
	e.preventDefault();
	java('ClientShowTextNemu', $(this).attr('msgid'), copyText(this), $(this).html());
});

// 图片加载后保持显示最后的消息
document.addEventListener('load', function(e) {
	if (e.target.tagName == 'IMG' && $(e.target).closest('#msg-list').length > 0) {
		scrollBottom();
	}
}, true);
