# Stands in for the IPTV panel: DNS lookup, Xtream player_api.php, OneStream play/b2c/v1, XMLTV and
# stream URLs, from panel.json. Run: python3 panel.py PORT (127.0.0.1). GET /last_user_agent: last UA seen.
import json, os, sys, time
from http.server import BaseHTTPRequestHandler, ThreadingHTTPServer
from urllib.parse import urlsplit, parse_qs

D = json.load(open(os.path.join(os.path.dirname(__file__), 'panel.json')))
OS = '/play/b2c/v1/'
KINDS = {'live': 'live_streams', 'vod': 'vod_streams', 'series': 'series'}
last_ua = ''
form = lambda s: {k: v[0] for k, v in parse_qs(s).items()}
find = lambda items, key, val: next((x for x in items if str(x[key]) == str(val)), None)
strip = lambda x: {k: v for k, v in x.items() if k not in ('info', 'seasons', 'episodes')}
ts = lambda t: time.strftime('%Y%m%d%H%M%S +0000', time.gmtime(t))
account = lambda u, p: next((a for a in D['accounts'] if a['username'] == u and a['password'] == p), None)


class Panel(BaseHTTPRequestHandler):
    log_message = lambda *a: None

    def do_GET(self):
        self.route(b'')

    def do_POST(self):
        self.route(self.rfile.read(int(self.headers.get('Content-Length', 0))))

    def reply(self, code, body, ctype='application/json'):
        body = body if isinstance(body, bytes) else json.dumps(body).encode()
        self.send_response(code)
        self.send_header('Content-Type', ctype)
        self.send_header('Content-Length', str(len(body)))
        if code == 200:  # read by the app's login checks
            self.send_header('Location', self.base + self.path)
        self.end_headers()
        self.wfile.write(body)

    def route(self, body):
        global last_ua
        u = urlsplit(self.path)
        p, q, self.base = u.path, form(u.query), 'http://' + self.headers['Host']
        if p == '/last_user_agent':
            return self.reply(200, last_ua.encode(), 'text/plain')
        last_ua = self.headers.get('User-Agent', '')
        if p == '/api/dns':
            return self.reply(200, {'result': 'success', 'server_url': self.base + '/'})
        if p.startswith(OS):
            if p == OS + 'auth/token':
                f = form(body.decode())
                a = account(f.get('username'), f.get('password'))
                a = a if a and 'token' in a else None
                r = a and {'token': a['token']}
            else:
                token = self.headers.get('Authorization')
                a = next((a for a in D['accounts'] if token and a.get('token') == token), None)
                r = a and self.onestream(p[len(OS):], q, a)
            return self.reply(200, {'status': True, 'content': r}) if r is not None and a else \
                self.reply(404 if a else 401, {'status': False})
        parts = p.split('/')
        if len(parts) == 5:  # a stream URL
            q = {'username': parts[2], 'password': parts[3]}
        a = account(q.get('username'), q.get('password'))
        r = a and (self.xtream(a, q) if p == '/player_api.php' else
                   self.xmltv().encode() if p == '/xmltv.php' else b'\x47' * 188 if len(parts) == 5 else None)
        self.reply(401 if not a else 404 if r is None else 200, r or {'user_info': {'auth': 0}},
                   'text/xml' if p == '/xmltv.php' else 'application/json')

    def xtream(self, a, q):
        act, cat = q.get('action'), q.get('category_id')
        if not act:
            return {'user_info': dict({k: v for k, v in a.items() if k != 'token'}, auth=1)}
        if act[4:] in D and act != 'get_accounts':
            return [strip(x) for x in D[act[4:]] if cat in (None, x['category_id'])]
        if act == 'get_vod_info':
            v = find(D['vod_streams'], 'stream_id', q.get('vod_id'))
            return v and {'info': v['info'], 'movie_data': strip(v)}
        if act == 'get_series_info':
            s = find(D['series'], 'series_id', q.get('series_id'))
            return s and {'info': dict(strip(s), releaseDate=s['release_date']),
                          'seasons': s['seasons'], 'episodes': s['episodes']}

    def onestream(self, rest, q, a):
        if rest == 'user-info':
            return {'username': a['username'], 'active_cons': int(a['active_cons']),
                    'max_connections': int(a['max_connections']), 'exp_date': a['exp_date']}
        kind, _, sid = rest.partition('/')
        if kind == 'categories':
            return [{'id': c['category_id'], 'name': c['category_name']}
                    for c in D[sid + '_categories']] if sid in KINDS else None
        if kind not in KINDS:
            return None
        key = 'series_id' if kind == 'series' else 'stream_id'
        if sid:  # series or VOD info
            x = find(D[KINDS[kind]], key, sid)
            return x and (dict(x, releaseDate=x['release_date']) if kind == 'series' else
                          dict(x['info'], id=sid, category_id=x['category_id'], backdrop=x['info']['backdrop_path'][0]))
        out, path = [], '%s/%s/%s/%s/' % (self.base, 'live' if kind == 'live' else 'movie', a['username'], a['password'])
        for x in D[KINDS[kind]]:
            if q.get('category', 'all') in ('all', x['category_id']):
                i = str(x[key])
                out.append(dict(strip(x), id=i, added=x.get('added', x.get('last_modified')),
                                url=path + i + '.' + x.get('container_extension', 'ts')))
        return out

    def xmltv(self):
        now, out = int(time.time()) // 7200 * 7200, ['<?xml version="1.0" encoding="UTF-8"?>\n<tv>']
        out += ['<channel id="%s"><display-name>%s</display-name></channel>' % (c['epg_channel_id'], c['name'])
                for c in D['live_streams']]
        out += ['<programme start="%s" stop="%s" channel="%s"><title>%s %s</title><desc>On %s.</desc></programme>'
                % (ts(t), ts(t + 7200), c['epg_channel_id'], c['name'], time.strftime('%H:%M', time.gmtime(t)), c['name'])
                for c in D['live_streams'] for t in range(now - 3 * 86400, now + 4 * 86400, 7200)]
        return '\n'.join(out + ['</tv>'])


ThreadingHTTPServer(('127.0.0.1', int(sys.argv[1])), Panel).serve_forever()
