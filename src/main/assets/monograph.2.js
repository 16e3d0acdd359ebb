/* Monograph page: asks the app whether each pronunciation audio exists; the app answers with show/hide. */
function checkPronunciationSounds() {
    lexiLinks('lexicomp://audio').forEach(function (a) {
        window.location.href = 'CheckPronunciationSound:' + a.getAttribute('href');
    });
}
function setPronunciationDisplay(display) {
    lexiLinks('lexicomp://audio').forEach(function (a) { a.style.display = display; });
}
function showPronunciationSound() { setPronunciationDisplay('inherit'); }
function hidePronunciationSound() { setPronunciationDisplay('none'); }
