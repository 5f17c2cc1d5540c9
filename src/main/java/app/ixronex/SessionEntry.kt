package app.ixronex

/**
 * The session that SessionCache keeps for one token scope.
 */
class SessionEntry
