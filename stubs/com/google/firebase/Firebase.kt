/* Stand-in for Firebase's entry object: analytics and push are not rebuilt here, so its services go nowhere. */
package com.google.firebase

object Firebase
