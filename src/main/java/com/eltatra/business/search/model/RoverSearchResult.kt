/*
 * Empty search answer type, with no fields or members.
 */
package com.eltatra.business.search.model

class RoverSearchResult
