/* Shared page helpers. */
function lexiLinks(prefix) {
    return Array.prototype.filter.call(document.getElementsByTagName('a'), function (a) {
        return (a.getAttribute('href') || '').indexOf(prefix) === 0;
    });
}
