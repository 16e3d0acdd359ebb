/* Find in page: marks each occurrence of the terms with <mark id="<prefix><n>"> and answers
   {"searchTerm": ..., "resultIds": [...]} as a JSON string. */
function highlightAllOccurencesOfString(terms, prefix) {
    removeAllHighlights(prefix);
    var ids = [];
    terms.forEach(function (term) {
        if (!term) return;
        var lower = term.toLowerCase();
        var walker = document.createTreeWalker(document.body, NodeFilter.SHOW_TEXT, null, false);
        var nodes = [];
        while (walker.nextNode()) nodes.push(walker.currentNode);
        nodes.forEach(function (node) {
            var text = node.nodeValue, at = text.toLowerCase().indexOf(lower);
            while (at >= 0) {
                var match = node.splitText(at);
                node = match.splitText(term.length);
                var mark = document.createElement('mark');
                mark.id = prefix + ids.length;
                mark.className = prefix + '-find';
                match.parentNode.replaceChild(mark, match);
                mark.appendChild(match);
                ids.push(mark.id);
                text = node.nodeValue;
                at = text.toLowerCase().indexOf(lower);
            }
        });
    });
    return JSON.stringify({ searchTerm: terms.join(' '), resultIds: ids });
}
function removeAllHighlights(prefix) {
    Array.prototype.slice.call(document.getElementsByClassName(prefix + '-find')).forEach(function (mark) {
        var parent = mark.parentNode;
        while (mark.firstChild) parent.insertBefore(mark.firstChild, mark);
        parent.removeChild(mark);
        parent.normalize();
    });
}
function goToSelectedItem(id) {
    Array.prototype.forEach.call(document.getElementsByClassName('find-current'), function (m) { m.classList.remove('find-current'); });
    var mark = document.getElementById(id);
    if (mark) { mark.classList.add('find-current'); mark.scrollIntoView(true); }
}
