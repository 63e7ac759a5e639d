// Local Parse Server for the app's live feed: parse-server (npm) on PostgreSQL with its LiveQuery
// server on the same http server, bound to 127.0.0.1:1337 and mounted at /parse.
// Started by start.sh; every setting can be overridden through the environment.
'use strict';

const { ParseServer } = require('parse-server');

const host = process.env.PARSE_HOST || '127.0.0.1';
const port = Number(process.env.PARSE_PORT || 1337);
const mountPath = '/parse';
const appId = process.env.PARSE_APP_ID || 'techie';
const clientKey = process.env.PARSE_CLIENT_KEY || 'techie-client-key';
const masterKey = process.env.PARSE_MASTER_KEY || 'techie-master-key';
const databaseURI =
  process.env.PARSE_DATABASE_URI || 'postgres://parse:parse@127.0.0.1:5432/parse';

const options = {
  databaseURI,
  appId,
  clientKey,
  masterKey,
  // The master key is used by seed.js and tests from this machine only.
  masterKeyIps: ['127.0.0.1', '::1'],
  serverURL: `http://${host}:${port}${mountPath}`,
  host,
  port,
  mountPath,
  logsFolder: null, // log to stdout only (start.sh sends it to /tmp/parse-server.log)
  allowClientClassCreation: false,
  // Classes whose saves are broadcast to LiveQuery subscribers.
  liveQuery: { classNames: ['LivePosts'] },
  startLiveQueryServer: true,
  // The LiveQuery server shares the http server above (no port of its own); a client must
  // connect with the client key (or the master key), as REST requests must.
  liveQueryServerOptions: { keyPairs: { clientKey, masterKey } },
};

ParseServer.startApp(options)
  .then(() => {
    console.log(`parse-server listening on ${options.serverURL} (LiveQuery on ws://${host}:${port}${mountPath})`);
  })
  .catch((err) => {
    console.error('parse-server failed to start:', err);
    process.exit(1);
  });
