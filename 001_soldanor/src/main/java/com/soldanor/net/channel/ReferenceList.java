package com.soldanor.net.channel;

import java.util.ArrayList;

/** The objects a request took hold of while it was served, kept to be let go when it ends. */
public class ReferenceList extends ArrayList<Object> {
}
