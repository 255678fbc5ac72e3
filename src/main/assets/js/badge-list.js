/* Loaded as one line into container.html: no line comments, every statement ends with ';'. */
var Communicator = window.Communicator || {};
Communicator.BadgeListView = {
  show: function (text) {
    document.getElementById('content').innerHTML = text;
  },
  start: function (partnerCode, platformIds) {
    var view = this;
    var xhr = new XMLHttpRequest();
    view.show('Loading badges...');
    xhr.open('GET', 'https://api.cws-backend.example/badges/badgeInfo?partner_code=' + encodeURIComponent(partnerCode));
    xhr.onload = function () {
      var badges = JSON.parse(xhr.responseText).badgeList || [];
      var html = '<ul>';
      for (var i = 0; i < badges.length; i++) {
        var b = badges[i];
        var earned = platformIds.indexOf(Number(b.badge_id)) >= 0;
        html += '<li' + (earned ? ' class="earned">' : '>') + b.name + ': ' + b.description + (earned ? ' (earned)' : '') + '</li>';
      }
      view.show(badges.length ? html + '</ul>' : 'No badges.');
    };
    xhr.onerror = function () {
      view.show('Could not load the badges.');
    };
    xhr.send();
  }
};
