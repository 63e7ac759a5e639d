// Stand-in for the content server (Ghost-style Content API) that the app reads;
// serves its own data file (posts.json), article pages (/<slug>/, /<slug>/amp/)
// and generated PNG images. Plain Node.js, no dependencies; binds to 127.0.0.1.
// Start: node stubs/content-server/server.js   (PORT env, default 2368)
'use strict';
const http = require('http'), zlib = require('zlib');
const fs = require('fs'), path = require('path');

const DATA = JSON.parse(fs.readFileSync(path.join(__dirname, 'posts.json'), 'utf8'));
const PORT = Number(process.env.PORT) || 2368;
const API = '/ghost/api/v3/content/posts';

class BadRequest extends Error {}
const bad = m => { throw new BadRequest(m); };
const errs = (message, type) => ({ errors: [{ message, type }] });

// ---- filter: subset of Ghost NQL.  a:b  a:'b'  a:<b a:>b a:<=b a:>=b  a:-b  a:~'b'
// a:[b,c]  ( ... )   '+' = AND, ',' = OR (AND binds tighter)
const FIELDS = ['id', 'uuid', 'title', 'slug', 'published_at', 'tag', 'tags', 'primary_tag'];
function parseFilter(s) {
  let i = 0;
  const ws = () => { while (s[i] === ' ') i++; };
  const or = () => { const a = [and()]; while (ws(), s[i] === ',') { i++; a.push(and()); } return p => a.some(f => f(p)); };
  const and = () => { const a = [term()]; while (ws(), s[i] === '+') { i++; a.push(term()); } return p => a.every(f => f(p)); };
  function term() {
    ws();
    if (s[i] === '(') { i++; const f = or(); ws(); if (s[i] !== ')') bad(`Expected ")" at position ${i}`); i++; return f; }
    const m = /^([a-z_][a-z0-9_]*):/i.exec(s.slice(i));
    if (!m) bad(`Expected field:value at position ${i}`);
    i += m[0].length;
    const neg = s[i] === '-' ? (i++, true) : false;
    const op = /^(<=|>=|<|>|~\^|~\$|~)?/.exec(s.slice(i))[0]; i += op.length;
    let vals = [];
    if (s[i] === '[' && !op) {
      i++;
      do { ws(); vals.push(value()); ws(); } while (s[i] === ',' && ++i);
      if (s[i] !== ']') bad(`Expected "]" at position ${i}`); i++;
    } else vals = [value()];
    return compile(m[1].toLowerCase(), neg, op, vals);
  }
  function value() {
    const q = s[i];
    if (q === "'" || q === '"') {
      let v = ''; i++;
      while (i < s.length && s[i] !== q) { if (s[i] === '\\') i++; v += s[i++]; }
      if (s[i] !== q) bad('Unterminated string in filter'); i++;
      return v;
    }
    const m = /^[^\s'"+,()[\]]+/.exec(s.slice(i));
    if (!m) bad(`Expected value at position ${i}`);
    i += m[0].length; return m[0];
  }
  const f = or(); ws();
  if (i < s.length) bad(`Unexpected "${s[i]}" at position ${i} in filter`);
  return f;
}
function compile(field, neg, op, vals) {
  if (!FIELDS.includes(field)) bad(`Unknown filter field "${field}"`);
  const date = field === 'published_at';
  if (date && op[0] !== '~') vals.forEach(v => isNaN(Date.parse(v)) && bad(`Invalid date "${v}"`));
  const get = p => field === 'primary_tag' ? [p.tags[0] && p.tags[0].slug]
    : field.startsWith('tag') ? p.tags.map(t => t.slug) : [p[field]];
  const test = (x, v) => {
    if (x == null) return false;
    x = String(x).toLowerCase(); v = v.toLowerCase();
    if (op === '~') return x.includes(v);
    if (op === '~^') return x.startsWith(v);
    if (op === '~$') return x.endsWith(v);
    const c = date ? Date.parse(x) - Date.parse(v) : (x < v ? -1 : x > v ? 1 : 0);
    return op === '<' ? c < 0 : op === '>' ? c > 0 : op === '<=' ? c <= 0 : op === '>=' ? c >= 0 : c === 0;
  };
  return p => get(p).some(x => vals.some(v => test(x, v))) !== neg;
}

function sorter(order) {
  const keys = order.split(',').map(s => s.trim()).filter(Boolean).map(s => {
    const [f, d = 'asc', extra] = s.split(/\s+/);
    if (extra || !['id', 'uuid', 'title', 'slug', 'published_at'].includes(f) || !/^(asc|desc)$/i.test(d)) bad(`Invalid order "${s}"`);
    return [f, /desc/i.test(d) ? -1 : 1];
  });
  return (a, b) => {
    for (const [f, d] of keys) {
      const c = f === 'published_at' ? Date.parse(a[f]) - Date.parse(b[f]) : String(a[f]).localeCompare(String(b[f]));
      if (c) return c * d;
    }
    return 0;
  };
}

function view(p, host) {
  return {
    id: p.id, uuid: p.uuid, title: p.title, slug: p.slug, html: p.html,
    feature_image: `http://${host}/content/images/${p.slug}.png`,
    published_at: p.published_at, url: `http://${host}/${p.slug}/`,
    excerpt: p.html.replace(/<[^>]*>/g, ' ').replace(/\s+/g, ' ').trim(),
  };
}
const list = v => (v || '').split(',').map(s => s.trim()).filter(Boolean);

function shape(p, q, host) {
  let o = view(p, host);
  const fields = list(q.get('fields'));
  if (fields.length) o = Object.fromEntries(fields.filter(f => f in o).map(f => [f, o[f]]));
  if (list(q.get('include')).includes('tags')) { o.tags = p.tags; o.primary_tag = p.tags[0] || null; }
  return o;
}

function api(rest, q, rawFilter, host, send) {
  if (q.get('key') !== DATA.key)
    return send(401, errs('Unknown Content API Key', 'UnauthorizedError'));
  if (rest !== '/' && rest !== '') return send(404, errs('Resource not found', 'NotFoundError'));
  let posts = DATA.posts;
  if (rawFilter) posts = posts.filter(parseFilter(rawFilter));
  posts = posts.slice().sort(sorter(q.get('order') || 'published_at desc'));
  const lim = q.get('limit') || '15', page = Number(q.get('page') || 1);
  if (!(lim === 'all' || /^[1-9]\d*$/.test(lim))) bad(`Invalid limit "${lim}"`);
  if (!Number.isInteger(page) || page < 1) bad('Invalid page');
  const total = posts.length, n = lim === 'all' ? Math.max(total, 1) : Number(lim);
  const pages = Math.max(1, Math.ceil(total / n));
  posts = posts.slice((page - 1) * n, page * n);
  send(200, {
    posts: posts.map(p => shape(p, q, host)),
    meta: { pagination: { page, limit: lim === 'all' ? 'all' : n, pages, total,
      next: page < pages ? page + 1 : null, prev: page > 1 ? page - 1 : null } },
  });
}

// ---- HTML pages
const esc = s => String(s).replace(/[&<>"']/g, c => `&#${c.charCodeAt(0)};`);
const page = (title, body, amp, head = '') => `<!DOCTYPE html>\n<html${amp ? ' amp' : ' lang="en"'}>\n<head><meta charset="utf-8">` +
  `<title>${esc(title)}</title>${head}</head>\n<body>\n` +
  `<div id="header">site header</div>\n<header class="site-header"><nav><a href="/">Home</a></nav></header>\n${body}\n</body>\n</html>\n`;
function article(p, amp) {
  const others = DATA.posts.filter(o => o !== p).slice(0, 3).map(o => `<li><a href="/${o.slug}/">${esc(o.title)}</a></li>`).join('');
  const head = amp ? `<link rel="canonical" href="/${p.slug}/">` : `<link rel="amphtml" href="/${p.slug}/amp/">`;
  return page(p.title, `<main>
<article class="post-full">
<header class="post-full-header"><time datetime="${p.published_at}">${p.published_at.slice(0, 10)}</time>
<h1 class="post-full-title">${esc(p.title)}</h1></header>
<section class="post-full-content">
<img src="/content/images/${p.slug}.png" alt="${esc(p.title)}">
<div class="post-content">${p.html}</div>
</section>
</article>
<section class="post-full-comments">comment box</section>
<form class="subscribe-form"><input type="email" name="email"><button>Subscribe</button></form>
<aside class="read-next"><h3>Read next</h3><ul>${others}</ul></aside>
</main>
<section id="article-comments">comments</section>`, amp, head);
}
const home = () => page('Home', '<main><h1>Home</h1><ul>' + DATA.posts.map(p =>
  `<li><a href="/${p.slug}/">${esc(p.title)}</a></li>`).join('') + '</ul></main>');
const notFound = () => page('404', '<main><h1>404</h1><p>Page not found</p></main>');

// ---- PNG: solid RGB rectangle, colour from a hash of the name
const CRC = Array.from({ length: 256 }, (_, n) => { for (let k = 0; k < 8; k++) n = n & 1 ? 0xedb88320 ^ (n >>> 1) : n >>> 1; return n >>> 0; });
const crc32 = b => { let c = ~0; for (const x of b) c = CRC[(c ^ x) & 255] ^ (c >>> 8); return ~c >>> 0; };
function chunk(type, data) {
  const b = Buffer.alloc(12 + data.length), td = Buffer.concat([Buffer.from(type), data]);
  b.writeUInt32BE(data.length, 0); td.copy(b, 4); b.writeUInt32BE(crc32(td), 8 + data.length);
  return b;
}
function png(name, w, h) {
  let x = 2166136261; for (const ch of name) x = Math.imul(x ^ ch.charCodeAt(0), 16777619) >>> 0;  // FNV-1a
  const rgb = [x >>> 16, x >>> 8, x].map(v => 64 + (v & 255) % 160);
  const row = Buffer.alloc(1 + 3 * w); for (let i = 0; i < w; i++) row.set(rgb, 1 + 3 * i);
  const ihdr = Buffer.alloc(13); ihdr.writeUInt32BE(w, 0); ihdr.writeUInt32BE(h, 4); ihdr.set([8, 2, 0, 0, 0], 8);
  return Buffer.concat([Buffer.from([137, 80, 78, 71, 13, 10, 26, 10]), chunk('IHDR', ihdr),
    chunk('IDAT', zlib.deflateSync(Buffer.concat(Array(h).fill(row)))), chunk('IEND', Buffer.alloc(0))]);
}

http.createServer((req, res) => {
  const out = (code, type, body) => {
    res.writeHead(code, { 'Content-Type': type, 'Content-Length': Buffer.byteLength(body) });
    res.end(body);
  };
  const send = (code, obj) => out(code, 'application/json; charset=utf-8', JSON.stringify(obj));
  const html = (code, s) => out(code, 'text/html; charset=utf-8', s);
  const host = req.headers.host || `127.0.0.1:${PORT}`;
  try {
    const u = new URL(req.url, 'http://127.0.0.1'), p = decodeURIComponent(u.pathname), q = u.searchParams;
    if (req.method !== 'GET' && req.method !== 'HEAD') return html(405, notFound());
    if (p === API || p.startsWith(API + '/')) {
      // filter taken from the raw query so a literal '+' stays AND (not a space)
      const raw = u.search.slice(1).split('&').find(s => s.startsWith('filter='));
      return api(p.slice(API.length), q, raw && decodeURIComponent(raw.slice(7)), host, send);
    }
    if (p.startsWith('/ghost/')) return send(404, errs('Resource not found', 'NotFoundError'));
    let m;
    if ((m = /^\/content\/images\/(size\/w300\/)?([\w.-]+)\.png$/.exec(p)))
      return out(200, 'image/png', m[1] ? png(m[2], 160, 90) : png(m[2], 320, 180));
    if (p === '/') return html(200, home());
    if ((m = /^\/([\w-]+)\/(amp\/)?$/.exec(p))) {
      const post = DATA.posts.find(x => x.slug === m[1]);
      if (post) return html(200, article(post, !!m[2]));
    }
    html(404, notFound());
  } catch (e) {
    if (e instanceof URIError) e = new BadRequest('Malformed URL encoding');
    if (e instanceof BadRequest) return send(400, errs(e.message, 'BadRequestError'));
    console.error(e);
    if (!res.headersSent) send(500, errs('Internal server error', 'InternalServerError'));
  }
}).listen(PORT, '127.0.0.1', () => console.log(`content server on http://127.0.0.1:${PORT}`));
