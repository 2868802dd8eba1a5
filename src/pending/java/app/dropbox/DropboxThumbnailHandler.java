package app.dropbox;

import com.squareup.picasso.Picasso;
import com.squareup.picasso.Request;
import com.squareup.picasso.RequestHandler;

import g2.i_2;
import g2.j_2;

import java.io.IOException;

import n2.a_2;

import rc.l_2;

import w2.g0_2;
import w2.i0_2;
import w2.k_2;

/**
 * Serves Picasso requests for Dropbox thumbnails using the given client.
 */
public class DropboxThumbnailHandler extends RequestHandler
{

    private final a_2 dbxClient;

    public DropboxThumbnailHandler(a_2 dbxClient)
    {
        this.dbxClient = dbxClient;
    }

    @Override
    public boolean canHandle(Request request)
    {
        return "dropbox".equals( request.uri.getScheme() ) && "dropbox".equals( request.uri.getHost() );
    }

    @Override
    public Result load(Request request, int networkPolicy) throws IOException
    {
        try
        {
            // Requests a 256x256 JPEG thumbnail.
            i_2<k_2> result = this.dbxClient.b().d( request.uri.getPath() ).c( g0_2.JPEG ).d( i0_2.W256H256 ).b();
            return new Result( l_2.k( result.b() ), Picasso.LoadedFrom.NETWORK );
        }
        catch (j_2 ex)
        {
            // Wrapped because load may only throw IOException.
            throw new IOException( ex );
        }
    }
}
