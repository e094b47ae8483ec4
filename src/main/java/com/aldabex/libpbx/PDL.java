package com.aldabex.libpbx;

import java.util.Stack;

/**
 * A double linked list class that handles a stream of data.
 */
public class PDL {
	// General pool of free double linked list links.
	protected static volatile Stack l_freeLinks = null;

	/**
	 * Retrieve an unused link for use.
	 * 
	 * @return an unused link
	 */
	public static PDLLink GetNewLink() {
			// A PDL must have been constructed first, because its constructor creates the shared
			// pool. Every link returned here has m_prev, m_next and m_data cleared, whether it was
			// reused or new.
			PDLLink pTmp = null;
			if (!l_freeLinks.isEmpty()) {
				// If the pop fails, the link is taken from the fresh batch created below.
				try {
					pTmp = (PDLLink) l_freeLinks.pop();
				} catch(Exception e)  {
					pTmp = null;
				}
			}

			if ( pTmp == null ) {
				// An empty pool grows by 128 links at a time and never shrinks.
				for (int q = 0; q < 128; q++)  {
					PDLLink pTmp2 = new PDLLink();
					l_freeLinks.push(pTmp2);
				}
				pTmp = (PDLLink) l_freeLinks.pop();
			}
			pTmp.m_next=pTmp.m_prev=null;
			pTmp.m_data = null;

			return pTmp;
	}

	/**
	 * Returns an unused link to the pool for later use.
	 * 
	 * @param pLink the link to return
	 */
	public static void ReturnNewLink(PDLLink pLink) {
		// Fields are not cleared here; GetNewLink clears them on reuse. The link must already be
		// out of every list and must be returned only once, or it would be handed out twice.
		l_freeLinks.push(pLink);
	}

	// Remove an specific link.
	private Object Remove( PDLLink pTmpl ) {
		// Exit early when an empty link is asked to be removed.
		if ( pTmpl == null ) {
			return null;
		}

		// Keep temporary link pointer to the data.
		Object tmp = pTmpl.m_data;

		// Disconnect the link from the list.
		if ( pTmpl.m_prev != null ) {
			pTmpl.m_prev.m_next = pTmpl.m_next;
		} else {
			// Removing the head or the tail updates m_first or m_last instead of a neighbour.
			m_first = pTmpl.m_next;
		}

		if ( pTmpl.m_next != null ) {
			pTmpl.m_next.m_prev = pTmpl.m_prev;
		} else {
			m_last = pTmpl.m_prev;
		}

		// The link goes back to the pool, so the caller must not touch it afterwards. Only its
		// data is returned.
		ReturnNewLink( pTmpl );

		m_nLength--;

		return tmp;
	}

	// First link in the list.
	protected PDLLink m_first;

	// Last link in the list.
	protected PDLLink m_last;

	// Length of the stream.
	protected int m_nLength;

	/**
	 *Double linked list constructor.
	 */
	public PDL( ) {
		m_nLength = 0;
		m_last = m_first = null;

		if (l_freeLinks == null) {
			l_freeLinks = new Stack();

			// The first list constructed fills the static pool with 256 links, and all later lists
			// share it.
			for (int q = 0; q < 256; q++) {
				PDLLink pTmp = new PDLLink();
				l_freeLinks.push(pTmp);
			}
		}
	}

	/*
	 * Empty the list gathering back all the links.
	 */
	public void Clear() {
		while ( this.FirstOut() != null);
	}

	/**
	 * Get the length of the stream.
	 * 
	 * @return Stream length.
	 */
	public int GetLength() {
		return m_nLength;
	}

	/**
	 * Is the stream empty?
	 * 
	 * @return True if empty, false otherwise.
	 */
	public boolean IsEmpty() {
		if ( m_nLength == 0) {
			return true;
		}

		return false;
	}

	/**
	 * Insert a new item in the stream at the position given by the sorter.
	 * 
	 * @param Sorter
	 * @param data
	 */
	public void InsertSorted( PSorter Sorter, Object data ) {
		// An item that compares equal to the last goes after it. An item equal to or below the
		// first goes before it.
		if ( ( m_nLength == 0 ) || ( Sorter.Compare( data, this.m_last.m_data ) >= 0 ) ) {
			this.AddLast( data );

			return ;
		}
		else if ( Sorter.Compare( data, this.m_first.m_data ) <= 0 ) {
			this.AddFirst( data );

			return ;
		}

		PDLLink pTmp;

		// Finds the link after which data goes, which is just before the first item that compares
		// strictly greater. The early checks guarantee such an item exists, so pTmp.m_next is
		// non-null below. For example, inserting 4 into [1,3,5] stops at 3 and links 4 between 3
		// and 5.
		for (pTmp = this.m_first; pTmp.m_next != null; pTmp=pTmp.m_next) {
			if (Sorter.Compare( data, pTmp.m_next.m_data ) < 0) {
				break;
			}
		}

		PDLLink pTmp2 = GetNewLink();

		pTmp2.m_data = data;
		pTmp.m_next.m_prev = pTmp2;

		pTmp2.m_next = pTmp.m_next;
		pTmp2.m_prev = pTmp;

		pTmp.m_next = pTmp2;

		this.m_nLength++;
	}

	/**
	 * Add an item to the end of the stream.
	 * 
	 * @param data item to add
	 */
	public void AddLast( Object data ) {
		PDLLink pTmp = GetNewLink();

		pTmp.m_data = data;

		if ( m_last == null ) {
			m_last = pTmp;
			m_first = pTmp;
		}
		else {
			m_last.m_next = pTmp;
			pTmp.m_prev = m_last;
			m_last = pTmp;
		}

		m_nLength++;
	}

	/**
	 * Add an item to the beginning of the stream.
	 * 
	 * @param data item to add
	 */
	public void AddFirst ( Object data ) {
		PDLLink pTmp = GetNewLink();

		pTmp.m_data = data;

		if ( m_first == null ) {
			m_last = pTmp;
			m_first = pTmp;
		}
		else {
			m_first.m_prev = pTmp;
			pTmp.m_next = m_first;
			m_first = pTmp;
		}

		m_nLength++;
	}

	/**
	 * Extract the data from the first link and return the link to the pool.
	 * 
	 * @return the data item.
	 */
	public Object FirstOut() {
		// On an empty list this returns null, so a null result can also mean a stored null item.
		// Clear loops until null, so it stops at the first null item.
		if ( m_first != null ) {
			PDLLink pTmp = m_first;

			if ( m_first.m_next != null) {
				m_first.m_next.m_prev = null;
			} else {
				m_last = null;
			}

			m_first = m_first.m_next;

			Object pData = pTmp.m_data;

			ReturnNewLink(pTmp);

			m_nLength--;

			return pData;
		}

		return null;
	}

	/**
	 * Extract the data from the last link and return the link to the pool.
	 * 
	 * @return the data item.
	 */
	public Object LastOut() {
		if ( m_last != null ) {
			PDLLink pTmp = m_last;

			if ( m_last.m_prev != null) {
				m_last.m_prev.m_next = null;
			} else {
				m_first = null;
			}

			m_last = m_last.m_prev;

			Object pData = pTmp.m_data;

			ReturnNewLink(pTmp);

			m_nLength--;

			return pData;
		}

		return null;
	}

	/**
	 * Extract the first link in the stream.
	 * 
	 * @return First link in the stream.
	 */
	public PDLLink FirstOutLink() {
		// The link is unlinked but not pooled, so the caller owns it. Its m_prev and m_next still
		// point at its old neighbours. Returns null on an empty list.
		return RemoveLink( m_first );
	}
	/**
	 * Extract the last link in the stream.
	 * 
	 * @return Last link in the stream.
	 */
	public PDLLink LastOutLink() {
		return RemoveLink( m_last );
	}

	/**
	 * Get data from the first item.
	 * 
	 * @return data item of the first link.
	 */
	public Object GetFirst() {
		if ( m_first == null ) {
			return null;
		}

		return m_first.m_data;
	}

	/**
	 * Get data from the last item.
	 * 
	 * @return data item of the last link.
	 */
	public Object GetLast() {
		if ( m_last == null ) {
			return null;
		}

		return m_last.m_data;
	}

	/**
	 * Get the first link.
	 * 
	 * @return First link.
	 */
	public PDLLink GetFirstLink() {
		return m_first;
	}

	/**
	 * Get the last link.
	 * 
	 * @return Last link.
	 */
	public PDLLink GetLastLink() {
		return m_last;
	}

	/**
	 * Remove a specific link from the stream.
	 * 
	 * @param pTmpl the link to remove.
	 * @return Link the same link or null if no link is given.
	 */
	public PDLLink RemoveLink( PDLLink pTmpl ) {
		// This neither returns the link to the pool nor clears its pointers. It can be reinserted
		// with AddFirstLink or AddLastLink, which reset them. The link must belong to this list;
		// that is not checked.
		if (pTmpl == null)
			return null;

		if (pTmpl.m_prev!=null)
			pTmpl.m_prev.m_next = pTmpl.m_next;
		else
			m_first = pTmpl.m_next;

		if (pTmpl.m_next != null)
			pTmpl.m_next.m_prev = pTmpl.m_prev;
		else
			m_last = pTmpl.m_prev;

		m_nLength--;

		return pTmpl;
	}

	/**
	 * Item insertion equivalent to using AddLast method.
	 * 
	 * @param data Item to insert into the stream.
	 */
	public void Push( Object data ) {
		// Push and Pop both work at the tail, so the list behaves as a stack.
		AddLast( data );
	}

	/**
	 * Extract the last link equivalent to use LastOut.
	 * 
	 * @return Data of the link that was previously last.
	 */
	public Object Pop( ) {
		return LastOut();
	}

	/**
	 * Add the specified link to the beginning of the stream.
	 * 
	 * @param pTmpl Link to add to the stream.
	 */
	public void AddFirstLink( PDLLink pTmpl ) {
		// The link is used as given, not taken from the pool, and it must not be in any list.
		if ( m_first == null ) {
			m_last = pTmpl;
			m_first = pTmpl;

			pTmpl.m_next = null;
			pTmpl.m_prev = null;
		} else {
			m_first.m_prev = pTmpl;
			pTmpl.m_next = m_first;
			m_first = pTmpl;

			pTmpl.m_prev = null;
		}

		m_nLength++;
	}

	/**
	 * Add the specified link to the end of the stream.
	 * 
	 * @param pTmpl Link to add to the stream.
	 */
	public void AddLastLink( PDLLink pTmpl ) {
		if ( m_first == null ) {
			m_last = pTmpl;
			m_first = pTmpl;

			pTmpl.m_next = null;
			pTmpl.m_prev = null;
		} else {
			m_last.m_next = pTmpl;
			pTmpl.m_prev = m_last;
			pTmpl.m_next = null;
			m_last = pTmpl;
		}

		m_nLength++;
	}

	/**
	 * Insert an element after the first item in the stream that matches the "after" data.
	 * 
	 * @param data Data to insert.
	 * @param after Data to match against.
	 * @return True if a the insertion of the data was successful, false otherwise.
	 */
	public boolean InsertAfter( Object data, Object after ) {
		// Items are matched by identity (==), not equals. An empty list or a null after puts data
		// at the front.
		if ( ( m_nLength == 0 ) || ( after == null ) ) {
			AddFirst( data );

			return true;
		}
		else if ( after == this.m_last.m_data ) {
			AddLast( data );

			return true;
		}

		PDLLink pTmp;

		for (pTmp = m_first; pTmp!=null; pTmp = pTmp.m_next) {
			if (pTmp.m_data == after)
				break;
		}

		// after was not found, and the list is unchanged.
		if (pTmp == null)
			return false;

		PDLLink pTmp2 = GetNewLink();

		pTmp2.m_data = data;
		// after is not the last item here, so pTmp.m_next is non-null.
		pTmp.m_next.m_prev = pTmp2;
		pTmp2.m_next = pTmp.m_next;
		pTmp2.m_prev = pTmp;
		pTmp.m_next = pTmp2;

		m_nLength++;

		return true;
	}

	/**
	 * Remove the first instance of the item specified.
	 * 
	 * @param data Item to remove.
	 */
	public Object Remove( Object data ) {
		// Removes the first match by identity and returns the removed item, or null if none
		// matches.
		PDLLink pTmp = m_first;

		while (pTmp!=null) {
			if (pTmp.m_data == data) {
				return Remove(pTmp);
			}

			pTmp = pTmp.m_next;
		}

		return null;
	}

	/**
	 * Is the given item inside the stream?
	 * 
	 * @param data Item to search.
	 * @return true if the item is in the list, false otherwise.
	 */
	public boolean IsInList( Object data ) {
		PDLLink pTmp = m_first;

		while (pTmp != null) {
			if (pTmp.m_data == data)
				return true;

			pTmp = pTmp.m_next;
		}

		return false;
	}

	/**
	 * Get the item index inside the stream.
	 * 
	 * @param data Item to search.
	 * @return Index of the item or -1 if the item is not found.
	 */
	public int GetIndex( Object data ) {
		PDLLink pTmp = m_first;
		int nIndex = 0;

		while (pTmp != null) {
			if (pTmp.m_data == data)
				return nIndex;

			pTmp = pTmp.m_next;
			nIndex++;
		}

		return -1;
	}

	/**
	 * Get the link containing the specific item.
	 * 
	 * @param data Item to search.
	 * @return Link with the data item or null if the item is not found.
	 */
	public PDLLink GetLink( Object data ) {
		PDLLink pTmp = m_first;

		while ( pTmp != null) {
			if ( pTmp.m_data == data )
				return pTmp;

			pTmp = pTmp.m_next;
		}

		return null;
	}

	/**
	 * Get the item by the internal index inside the stream.
	 * 
	 * @param n Index of the item to get from the stream.
	 * @return The item at the specified position or null if the index is out of range.
	 */
	public Object GetByIndex( int n ) {
		// Walks from the head, so the cost grows with n.
		if ( n < 0 || n>=this.m_nLength) {
			return null;
		}

		PDLLink pTmp = m_first;
		int nIndex = 0;

		while ( pTmp != null ) {
			if ( nIndex == n) {
				return pTmp.m_data;
			}

			pTmp = pTmp.m_next;
			nIndex++;
		}

		return null;
	}

	/**
	 * Iterator class for the double linked list.
	 */
	public static class PDLIter {
		public PDL 		m_list;
		public PDLLink 	m_pos;

		public PDLIter() {
			m_pos = null;
		}

		public PDLIter( PDL List ) {
			m_list = List;
			m_pos = List.m_first;
		}

		public PDLIter( PDL List, PDLLink pStart ) {
			m_list = List;
			m_pos = (pStart != null) ? pStart : List.m_first;
		}

		public void SetList( PDL List ) {
			m_list = List;
			m_pos = List.m_first;
		}

		public void SetList( PDL List, PDLLink pStart ) {
			m_list = List;
			m_pos = (pStart != null) ? pStart : List.m_first;
		}

		public boolean Goto( PDLLink pNLink ) {
			PDLLink pTPos = m_list.GetFirstLink();

			// Needs a non-empty list, because the first link is dereferenced before any null test.
			// If pNLink is not in the list, m_pos is unchanged.
			do {
				if ( pTPos == pNLink ) {
					m_pos = pTPos;

					return true;
				}

				pTPos = pTPos.m_next;
			} while (pTPos!=null);

			return false;
		}

		public Object Get() {
			if ( m_pos != null ) {
				return m_pos.m_data;
			}

			return null;
		}

		/**
		 * Returns the current item, then advances. Returns null once past the end.
		 */
		public Object GetStep() {
			if ( m_pos != null ) {
				Object data = m_pos.m_data;
				m_pos = m_pos.m_next;

				return data;
			}

			return null;
		}

		public Object GetBackStep() {
			if ( m_pos != null ) {
				Object data = m_pos.m_data;
				m_pos = m_pos.m_prev;

				return data;
			}

			return null;
		}

		public PDLLink GetLink() {
			return m_pos;
		}

		public void Set( Object data ) {
			if ( m_pos != null ) {
				m_pos.m_data = data;
			}
		}

		public Object Out() {
			if ( m_pos == null )
				return null;

			// The successor is saved first because Remove hands m_pos back to the pool.
			PDLLink pTmp = m_pos.m_next;
			Object tmp = m_list.Remove( m_pos );

			m_pos = pTmp;

			return tmp;
		}

		/**
		 * Moves the link itself, not a copy, to the tail of toList and adjusts both lengths. The
		 * iterator then continues at the old successor in this list.
		 */
		public void Move( PDL toList ) {
			if ( m_pos == null )
				return;

			PDLLink pTmp = m_pos.m_next;

			if ( m_pos.m_prev != null) {
				m_pos.m_prev.m_next	= m_pos.m_next;
			} else {
				m_list.m_first = m_pos.m_next;
			}

			if ( m_pos.m_next != null ) {
				m_pos.m_next.m_prev	= m_pos.m_prev;
			} else {
				m_list.m_last = m_pos.m_prev;
			}

			m_list.m_nLength--;
			m_pos.m_next = null;

			if ( toList.m_first == null ) {
				toList.m_last = toList.m_first = m_pos;
				m_pos.m_prev = null;
			} else {
				toList.m_last.m_next = m_pos;
				m_pos.m_prev = toList.m_last;
				toList.m_last = m_pos;
			}

			toList.m_nLength++;

			m_pos = pTmp;
		}

		/**
		 * m_pos stays on the moved link, which is now first.
		 */
		public void MoveToFirst( ) {
			if ( m_pos == null )
				return;

			if ( m_pos.m_prev != null) {
				m_pos.m_prev.m_next	= m_pos.m_next;
			} else {
				m_list.m_first = m_pos.m_next;
			}

			if ( m_pos.m_next != null ) {
				m_pos.m_next.m_prev = m_pos.m_prev;
			} else {
				m_list.m_last = m_pos.m_prev;
			}

			if ( m_list.m_first == null ) {
				m_list.m_last = m_list.m_first = m_pos;
				m_pos.m_next = m_pos.m_prev = null;
			} else {
				m_list.m_first.m_prev = m_pos;
				m_pos.m_next = m_list.m_first;
				m_list.m_first = m_pos;

				m_pos.m_prev = null;
			}

		}

		/**
		 * m_pos stays on the moved link, which is now last.
		 */
		public void MoveToLast( ) {
			if ( m_pos == null )
				return;

			if ( m_pos.m_prev != null) {
				m_pos.m_prev.m_next	= m_pos.m_next;
			} else {
				m_list.m_first = m_pos.m_next;
			}

			if ( m_pos.m_next != null ) {
				m_pos.m_next.m_prev = m_pos.m_prev;
			} else {
				m_list.m_last = m_pos.m_prev;
			}

			m_pos.m_next = null;

			if ( m_list.m_first == null ) {
				m_list.m_last = m_list.m_first = m_pos;
				m_pos.m_next = m_pos.m_prev = null;
			} else {
				m_list.m_last.m_next = m_pos;
				m_pos.m_prev = m_list.m_last;
				m_list.m_last = m_pos;
				m_pos.m_next = null;
			}
		}

		/**
		 * Advances to the successor before moving the current link to the tail, and returns the
		 * moved item.
		 */
		public Object GetStepMoveToLast( ) {
			if ( m_pos == null )
				return null;

			PDLLink pTmp = m_pos;
			m_pos = m_pos.m_next;

			if ( pTmp.m_prev != null) {
				pTmp.m_prev.m_next = pTmp.m_next;
			} else {
				m_list.m_first = pTmp.m_next;
			}

			if ( pTmp.m_next != null ) {
				pTmp.m_next.m_prev	= pTmp.m_prev;
			} else {
				m_list.m_last = pTmp.m_prev;
			}

			pTmp.m_next = null;

			if ( m_list.m_first == null ) {
				m_list.m_last = m_list.m_first = pTmp;
				pTmp.m_prev = pTmp.m_next = null;
			} else {
				m_list.m_last.m_next = pTmp;
				pTmp.m_prev	= m_list.m_last;
				m_list.m_last = pTmp;
				pTmp.m_next	= null;
			}

			return pTmp.m_data;
		}

		/**
		 * Inserts before the current link and makes the new link current. On a non-empty list,
		 * m_pos must not be null.
		 */
		public void Insert( Object D ) {
			PDLLink pTmp = PDL.GetNewLink();

			pTmp.m_data = D;

			if ( m_list.m_first == null ) {
				m_list.m_last = m_list.m_first = pTmp;
				pTmp.m_next = pTmp.m_prev = null;
			} else {
				pTmp.m_next	= m_pos;
				pTmp.m_prev	= m_pos.m_prev;

				if ( m_pos.m_prev != null) {
					m_pos.m_prev.m_next = pTmp;
				} else {
					m_list.m_first = pTmp;
				}

				m_pos.m_prev = pTmp;
			}

			m_pos = pTmp;

			m_list.m_nLength++;
		}

		public void Data( Object D ) {
			if ( m_pos != null ) {
				m_pos.m_data = D;
			}
		}

		public void Next( ) {
			if ( m_pos != null ) {
				m_pos = m_pos.m_next;
			}
		}

		public void Prev( ) {
			if ( m_pos != null ) {
				m_pos = m_pos.m_prev;
			}
		}

		public void	Rewind( ) {
			m_pos = m_list.m_first;
		}

		public void	FastForward( ) {
			m_pos = m_list.m_last;
		}
	}

	public static class PDLLink {
		public PDLLink m_prev;
		public PDLLink m_next;
		public Object m_data;
	}
}
