/* Hands each form submit to the running program instead of posting it: the tag FORM, the form's
   action and its fields as name=value pairs joined by &. Hooked once per page. */
if (!window.velritixHooked) {
  window.velritixHooked = true;
  document.addEventListener('submit', function(e) {
    var f = e.target, parts = [];
    for (var i = 0; i < f.elements.length; i++) {
      var el = f.elements[i];
      if (!el.name || ((el.type == 'checkbox' || el.type == 'radio') && !el.checked)) continue;
      parts.push(encodeURIComponent(el.name) + '=' + encodeURIComponent(el.value));
    }
    e.preventDefault();
    Velritix_Intercept.processFormData('FORM', f.getAttribute('action') || '', parts.join('&'));
  }, true);
}
