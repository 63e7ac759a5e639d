// Seeds the local Parse Server (see index.js / start.sh) over REST with the master key.
// Idempotent: makes sure there is one LiveEvents object (videoId "M7lc1UVf-VE", isLive true),
// exactly the 3 LivePosts below pointing at it (other posts of that event are removed), and the
// Parse Config params the live screen reads: live_event_available, current_event (the event's
// objectId) and live_event_notice. Prints the ids as JSON on its last line.
'use strict';

const SERVER = (process.env.PARSE_SERVER_URL || 'http://127.0.0.1:1337/parse').replace(/\/$/, '');
const HEADERS = {
  'X-Parse-Application-Id': process.env.PARSE_APP_ID || 'techie',
  'X-Parse-Master-Key': process.env.PARSE_MASTER_KEY || 'techie-master-key',
  'Content-Type': 'application/json',
};

const EVENT = { videoId: 'M7lc1UVf-VE', isLive: true, title: 'Developer keynote (live)' };
const POSTS = [
  { body: 'Welcome to the live coverage! The keynote starts in a few minutes.', image: '' },
  { body: 'Here is the stage right before the start.', image: 'http://127.0.0.1:2368/content/images/live-1.png' },
  { body: 'The first announcements are in, stay tuned for the details.', image: '' },
];
const CONFIG = {
  live_event_available: true,
  live_event_notice: 'No live event right now. Check back soon!',
};

async function rest(method, path, body) {
  const res = await fetch(SERVER + path, {
    method,
    headers: HEADERS,
    body: body === undefined ? undefined : JSON.stringify(body),
  });
  const text = await res.text();
  if (!res.ok) throw new Error(`${method} ${path} -> ${res.status} ${text}`);
  return text ? JSON.parse(text) : {};
}

const q = (params) =>
  '?' + Object.entries(params).map(([k, v]) => `${k}=${encodeURIComponent(typeof v === 'string' ? v : JSON.stringify(v))}`).join('&');

async function main() {
  // The event: reuse the oldest one with this videoId, else create it.
  const found = await rest('GET', '/classes/LiveEvents' + q({ where: { videoId: EVENT.videoId }, order: 'createdAt', limit: 1 }));
  let eventId;
  if (found.results.length) {
    eventId = found.results[0].objectId;
    await rest('PUT', `/classes/LiveEvents/${eventId}`, EVENT);
  } else {
    eventId = (await rest('POST', '/classes/LiveEvents', EVENT)).objectId;
  }
  const pointer = { __type: 'Pointer', className: 'LiveEvents', objectId: eventId };

  // The posts: keep one per seeded body (updated in place), create missing ones, drop the rest.
  const existing = (await rest('GET', '/classes/LivePosts' + q({ where: { event: pointer }, order: 'createdAt', limit: 1000 }))).results;
  const postIds = [];
  for (const post of POSTS) {
    const idx = existing.findIndex((o) => o.body === post.body);
    if (idx >= 0) {
      const [o] = existing.splice(idx, 1);
      if (o.image !== post.image) await rest('PUT', `/classes/LivePosts/${o.objectId}`, { image: post.image });
      postIds.push(o.objectId);
    } else {
      postIds.push((await rest('POST', '/classes/LivePosts', { ...post, event: pointer })).objectId);
    }
  }
  for (const o of existing) await rest('DELETE', `/classes/LivePosts/${o.objectId}`);

  await rest('PUT', '/config', { params: { ...CONFIG, current_event: eventId } });

  const summary = { eventId, postIds, removedPosts: existing.length };
  console.log(JSON.stringify(summary));
}

main().catch((err) => {
  console.error('seed failed:', err.message || err);
  process.exit(1);
});
